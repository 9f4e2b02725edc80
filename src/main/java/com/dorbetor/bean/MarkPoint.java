/*
 * Describes one map point with its id, name, level, type, timestamps as strings, a picture
 * position, a GIS position and a keyword list. All state is private and reached through plain
 * getters and setters that store and return values unchanged.
 */
package com.dorbetor.bean;

import java.util.List;

public class MarkPoint {

    private int id; // ID
    private String name;    //点名称
    private int level;      //重要级别
    private int type;       //点类型（含有的指纹类型）
    private String created_at;//创建时间
    private float pic_x;        //点在地图中的x坐标
    private float pic_y;        //点在地图中的y坐标
    /**
     * Both GIS values are floats, which keep about seven significant digits. A longitude such as
     * 113.26 therefore retains roughly five decimal places.
     */
    private float gis_x;        //点在地图中的经度坐标
    private float gis_y;        //点在地图中的纬度坐标
    private String updated_at;//更新时间
    private List<String> keywords;

    public String getCreated_at() {
        return created_at;
    }

    public float getGis_x() {
        return gis_x;
    }

    public float getGis_y() {
        return gis_y;
    }

    public int getId() {
        return id;
    }

    /**
     * Returns the stored list itself, the same object given to setKeywords, so changes through
     * either reference are shared.
     */
    public List<String> getKeywords() {
        return keywords;
    }

    public int getLevel() {
        return level;
    }

    public String getName() {
        return name;
    }

    public float getPic_x() {
        return pic_x;
    }

    public float getPic_y() {
        return pic_y;
    }

    public int getType() {
        return type;
    }

    public String getUpdated_at() {
        return updated_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public void setGis_x(float gis_x) {
        this.gis_x = gis_x;
    }

    public void setGis_y(float gis_y) {
        this.gis_y = gis_y;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setKeywords(List<String> keywords) {
        this.keywords = keywords;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPic_x(float pic_x) {
        this.pic_x = pic_x;
    }

    public void setPic_y(float pic_y) {
        this.pic_y = pic_y;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUpdated_at(String updated_at) {
        this.updated_at = updated_at;
    }

    /**
     * Prints every field, with keywords shown through the list's own toString.
     */
    @Override
    public String toString() {
        return "MarkPoint{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", level=" + level +
                ", type=" + type +
                ", created_at='" + created_at + '\'' +
                ", pic_x=" + pic_x +
                ", pic_y=" + pic_y +
                ", gis_x=" + gis_x +
                ", gis_y=" + gis_y +
                ", updated_at='" + updated_at + '\'' +
                ", keywords=" + keywords +
                '}';
    }
}
