/*
 * Matches one element of the JSON array that LocationPicPosByGis parses. setPicGisMap truncates
 * pic_x and pic_y to int when it builds lookup keys.
 */
package com.dorbetor.bean;

public class PicAndGisInfo {

    public int id;
    public double pic_x;
    public double pic_y;
    public double gis_x;
    public double gis_y;

    @Override
    public String toString() {
        return "PicAndGisInfo{" +
                "id=" + id +
                ", pic_x=" + pic_x +
                ", pic_y=" + pic_y +
                ", gis_x=" + gis_x +
                ", gis_y=" + gis_y +
                '}';
    }
}
