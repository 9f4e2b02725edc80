/*
 * Data holder for one grid cell: row and col strings, color, names, key, label and site, begin and
 * end times, intro, country names, activity and type.
 */
package com.dorbetor.bean.dorbetor;

public class TheateRepertoireCellInfo {
    public String row;
    public String color;
    public String name;
    public String name_en;
    public String col;
    public int id;
    public String key;
    public int label_id;
    public String site;
    public long begin_time;
    public long end_time;
    public String intro;
    public String country_name_cn;
    public String country_name_en;
    public int activity;
    public int type;
}
