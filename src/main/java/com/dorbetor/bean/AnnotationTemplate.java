/*
 * Holds one annotation record in public fields: a position, names in two languages, category and
 * level numbers, a time window, a pair of GIS coordinates and a list of TheateRepertoireCellInfo
 * entries. The class only stores these values and does not compute anything from them.
 */
package com.dorbetor.bean;

import com.dorbetor.bean.dorbetor.TheateRepertoireCellInfo;

import java.util.ArrayList;

public class AnnotationTemplate {
    public int id;
    public int x;//坐标点
    public int y;//坐标点
    public int type; // 点哪些分类的标签
    public ArrayList<TheateRepertoireCellInfo> operas;
    public int ann_type; //标签类型
    public int scene; // 展厅id
    public String site;
    public String icon_name;
    public long activity;
    public int subActivity;
    public int prior;
    public String key;
    public int subtype;
    public int level;
    public String name;
    public String name_en;
    public String intro;

    public String regular;
    public long begin_time;
    public long end_time;
    public double gis_x;
    public double gis_y;

    /**
     * Prints only id, key, both names, icon, intro, position, type, subtype, level and the GIS
     * pair. It leaves out operas, scene, activity, times and the remaining fields.
     */
    @Override
    public String toString() {
        return "AnnotationTemplate{" +
                "id=" + id +
                ", key='" + key + '\'' +
                ", name_en='" + name_en + '\'' +
                ", name='" + name + '\'' +
                ", icon_name='" + icon_name + '\'' +
                ", intro='" + intro + '\'' +
                ", x=" + x +
                ", y=" + y +
                ", type=" + type +
                ", subtype=" + subtype +
                ", level=" + level +
                ", gis_x='" + gis_x + '\'' +
                ", gis_y='" + gis_y + '\'' +

                '}';
    }
}
