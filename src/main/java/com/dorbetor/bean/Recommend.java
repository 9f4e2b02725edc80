/*
 * Holds one recommendation with names and subtitles in two languages, an icon, images, a
 * background, a label id and a title type.
 */
package com.dorbetor.bean;

import java.util.ArrayList;

public class Recommend {
    public int type;
    public int id;
    public String name_ch;
    public String name_en;
    public String site;
    public String subtitle_ch;
    public String subtitle_en;
    public String icon_uri;
    public ArrayList<String> images;
    public int top;
    public String bg_uri;
    public int label_id;
    public String titleType;
}
