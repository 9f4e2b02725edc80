/*
 * Data holder for an activity with an id, name, name_en and an array of long times.
 */
package com.dorbetor.bean.dorbetor;

public class ActivityInfo {
    public int id;
    public String name;
    public String name_en;
    public long[] times;
}
