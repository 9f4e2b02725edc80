/*
 * Describes one path between two MarkPoints: its line segment, its index in a path list, and the
 * views placed along it.
 */
package com.dorbetor.bean;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class PathInfo {
    public MarkPoint point0, point1;
    public LineSegment lineSegment;
    public int index;//路径与路径列表对应的索引
    /**
     * Starts empty and holds the Views themselves.
     */
    public List<View> pointList = new ArrayList<>();

    @Override
    public String toString() {
        // Leaves out lineSegment and prints each View through its own toString.
        return "PathInfo{" +
                "point0=" + point0 +
                ", point1=" + point1 +
                ", index=" + index +
                ", pointList=" + pointList +
                '}';
    }
}
