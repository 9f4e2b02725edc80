/*
 * Main screen contract covering download progress display, messages, start and destination points,
 * annotations, routes, refresh, scene-data readiness, mark details and saving the GIS data
 * version. DefaultIMainActivityView implements every method with an empty body.
 */
package com.dorbetor.ui.uiinterface;

import com.dorbetor.bean.AnnotationTemplate;
import com.dorbetor.bean.LineSegment;
import com.dorbetor.bean.MarkDetailInfo;
import com.dorbetor.bean.MarkPoint;

import java.util.List;

public interface IMainActivityView {
	public void setDownloadProgress(float progress);
	public void hideDownloadProgress();
	public void showDownloadProgress();
	public void showMessage(String msg);
	public void onDestinationPoint(MarkPoint markPoint);
	public void onStartPoint(MarkPoint markPoint);
	public void showAnnotations(List<AnnotationTemplate> markList);
	public void showRoutes(List<MarkPoint> points, List<LineSegment> lines, List<MarkPoint> altPoints, List<LineSegment> altLines);
	public void refreshView();
	public void onSceneDataReady();
	public void showMarkDetail(MarkDetailInfo markDetailInfo);
	public void saveGisDataVersion(int version);
}
