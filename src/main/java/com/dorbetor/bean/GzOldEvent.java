/*
 * Holds one older event: its id, icon, names in two languages and site.
 */
package com.dorbetor.bean;

public class GzOldEvent {
    public int id;
    public String icon;
    public String name_ch;
    public String name_en;
    public String site;
}
