/*
 * Map screen callbacks: two annotation lists (markers and scroll items), a mark detail, an
 * activity, a repertoire entry, and a failure notice.
 */
package com.dorbetor.ui.uiinterface;

import com.dorbetor.bean.AnnotationTemplate;
import com.dorbetor.bean.MarkDetailInfo;
import com.dorbetor.bean.dorbetor.ActivityInfo;
import com.dorbetor.bean.dorbetor.TheateRepertoireInfo;

import java.util.List;

/**
 * Map view callbacks; onRequestFailed is called when one of its requests fails.
 */
public interface IDorbeTorMapView{
	public void showAnnotations(List<AnnotationTemplate> markerTemplates, List<AnnotationTemplate> scrollTemplates);
	public void showMarkDetail2(MarkDetailInfo info);
	public void showActivity(ActivityInfo info);
	public void showRepertoire(TheateRepertoireInfo info);
	public void onRequestFailed();
}
