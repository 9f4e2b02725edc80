package com.dorbetor.ui.uiinterface;

import com.dorbetor.bean.UpdateInfo;

/**
 * Startup screen callbacks for update prompts, progress and step changes, and failures.
 */
public interface IinitView {
	public void showUpdate(UpdateInfo mUpdateInfo);
	public void setProgress(float f);
	public void setInitStep(int step);
	public void onSubmitFail();
	public void onInitFail();
}
