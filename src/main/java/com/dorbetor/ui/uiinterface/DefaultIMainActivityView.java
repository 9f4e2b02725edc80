/*
 * Implements every IMainActivityView callback with an empty body. A caller can subclass it and
 * override only the callbacks it needs, or pass it where a view is required but no reaction is
 * wanted.
 */
package com.dorbetor.ui.uiinterface;

import com.dorbetor.bean.AnnotationTemplate;
import com.dorbetor.bean.LineSegment;
import com.dorbetor.bean.MarkDetailInfo;
import com.dorbetor.bean.MarkPoint;

import java.util.List;

public class DefaultIMainActivityView implements IMainActivityView{
    @Override
    public void onDestinationPoint(MarkPoint markPoint) {
    }

    @Override
    public void onStartPoint(MarkPoint markPoint) {
    }

    @Override
    public void showAnnotations(List<AnnotationTemplate> markList) {
    }

    /**
     * The parameter names differ from the interface, but the order is the same: first points,
     * first lines, then the second point and line lists.
     */
    @Override
    public void showRoutes(List<MarkPoint> markList, List<LineSegment> lineList,
                           List<MarkPoint> scenicMarkList, List<LineSegment> scenicLineList) {
    }

    @Override
    public void refreshView() {
    }

    @Override
    public void onSceneDataReady() {
    }

    @Override
    public void showMarkDetail(MarkDetailInfo markDetailInfo) {
    }

    @Override
    public void showMessage(String msg) {
    }

    @Override
    public void saveGisDataVersion(int version) {
    }
    
    @Override
    public void hideDownloadProgress() {
    }
    @Override
    public void showDownloadProgress() {
    }

    @Override
    public void setDownloadProgress(float progress) {

    }

}
