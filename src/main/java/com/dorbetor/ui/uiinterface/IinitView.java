package com.dorbetor.ui.uiinterface;

import com.dorbetor.bean.UpdateInfo;

/**
 * Startup screen callbacks for update prompts, the message count, and the update download's
 * progress, completion and failure.
 */
public interface IinitView {
	public void showUpdate(UpdateInfo mUpdateInfo);
	public void setProgress(float f);
	public void setMessageCount(int count);
	public void onDownloadComplete();
	public void onDownloadFailed();
}
