/*
 * Pairs a hot-spot label id with a list of points, kept behind getters and setters.
 */
package com.dorbetor.bean;

import android.graphics.PointF;

import java.util.ArrayList;

public class HotPointArea {

    private int labelId;//热点标签ID
    private ArrayList<PointF> numPoints;

    public int getLabelId() {
        return labelId;
    }

    public ArrayList<PointF> getPoints() {
        return numPoints;
    }

    public void setLabelId(int labelId) {
        this.labelId = labelId;
    }

    /**
     * Stores the caller's list itself, so later changes to it show through getPoints. getPoints
     * returns null until this is called.
     */
    public void setPoints(ArrayList<PointF> numPoints) {
        this.numPoints = numPoints;
    }
}
