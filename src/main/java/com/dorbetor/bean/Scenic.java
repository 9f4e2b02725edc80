/*
 * Holds a scenic entry's id, icon number, name, description and attribution.
 */
package com.dorbetor.bean;

public class Scenic {
    public int id;
    public int icon;
    public String scienc_name;
    public String description;   //描述
    public String  attribution;    // 归属
}
