/*
 * Data holder for one animation: rectangle, format, duration, count and position.
 */
package com.dorbetor.bean.dorbetor;

public class WZAnimation {
    public int x;
    public int y;
    public int w;
    public int h;
    public String format;
    public float duration;
    public int count;
    public int position;
}
