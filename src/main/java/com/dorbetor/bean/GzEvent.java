/*
 * Holds one event entry with an order, a type, a link, an image, and titles and subtitles in
 * Chinese and English.
 */
package com.dorbetor.bean;

public class GzEvent {
    public int id;
    public int order;
    public String site;
    public String web_url;
    public int type;
    public String image_uri;
    public String title_ch;
    public String title_en;
    public String subtitle_ch;
    public String subtitle_en;
    public String type_url;
}
