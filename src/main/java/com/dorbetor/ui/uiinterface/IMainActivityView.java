package com.dorbetor.ui.uiinterface;

import com.dorbetor.bean.AnnotationTemplate;
import com.dorbetor.bean.LineSegment;
import com.dorbetor.bean.MarkDetailInfo;
import com.dorbetor.bean.MarkPoint;

import java.util.List;

/**
 * Map screen view contract; DefaultIMainActivityView gives an empty version of each method.
 */
public interface IMainActivityView {
	public void setZoomLevel(float zoomLevel);
	public void showLoading();
	public void hideLoading();
	public void showMessage(String msg);
	public void showMarkPoint(MarkPoint markPoint);
	public void hideMarkPoint(MarkPoint markPoint);
	public void showAnnotations(List<AnnotationTemplate> markList);
	/**
	 * Two sets of points with their segments are passed together so the view can draw both in one
	 * call.
	 */
	public void showRoutes(List<MarkPoint> routeList, List<LineSegment> lineList, List<MarkPoint> normalList, List<LineSegment> sgList);
	public void refreshView();
	public void clearMarks();
	public void showMarkDetail(MarkDetailInfo markDetailInfo);
	public void setSelectedTab(int index);
}
