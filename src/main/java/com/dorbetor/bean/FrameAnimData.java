/*
 * Describes one frame animation: its position, size, duration, frame count and frame-name format.
 */
package com.dorbetor.bean;

public class FrameAnimData {
    public int x;
    public int y;
    public float duration;  //播放时间
    public int w;
    public int h;
    public int count;       //总帧数
    public String format;   //帧名字格式
}
