/*
 * Holds one message with titles and notices in two languages, a link, a site and a creation time
 * string.
 */
package com.dorbetor.bean;

public class Message {

    public int id;
    public String tile_cn;
    public String tile_en;
    public String notice_cn;
    public String notice_en;
    public String url;
    public String site;
    public String create_time;
}
