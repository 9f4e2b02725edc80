/*
 * Joins two MarkPoint ends and stores a real angle and a map angle.
 */
package com.dorbetor.bean;

public class LineSegment {
    public MarkPoint source, destination;
    public float angle; // 真实的角度
    public float mapAngle;  // 地图的角度
}
