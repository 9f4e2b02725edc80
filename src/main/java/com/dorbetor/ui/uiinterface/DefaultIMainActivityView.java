package com.dorbetor.ui.uiinterface;

import com.dorbetor.bean.AnnotationTemplate;
import com.dorbetor.bean.LineSegment;
import com.dorbetor.bean.MarkDetailInfo;
import com.dorbetor.bean.MarkPoint;

import java.util.List;

/**
 * No-op implementation of every view callback, so a holder can call the view without null checks
 * or stub only the methods it needs.
 */
public class DefaultIMainActivityView implements IMainActivityView{
    @Override
    public void showMarkPoint(MarkPoint markPoint) {
    }

    @Override
    public void hideMarkPoint(MarkPoint markPoint) {
    }

    @Override
    public void showAnnotations(List<AnnotationTemplate> markList) {
    }

    @Override
    public void showRoutes(List<MarkPoint> markList, List<LineSegment> lineList,
                           List<MarkPoint> scenicMarkList, List<LineSegment> scenicLineList) {
    }

    @Override
    public void refreshView() {
    }

    @Override
    public void clearMarks() {
    }

    @Override
    public void showMarkDetail(MarkDetailInfo markDetailInfo) {
    }

    @Override
    public void showMessage(String msg) {
    }

    @Override
    public void setSelectedTab(int index) {
    }
    
    @Override
    public void showLoading() {
    }
    @Override
    public void hideLoading() {
    }

    @Override
    public void setZoomLevel(float zoomLevel) {

    }

}
