package com.dorbetor.bean;

//主界面动画的相关参数
public class BoatAnim {
    /**
     * Position and scale for one animation on the main screen.
     */
    public int x;//坐标
    public int y;
    public float scale;//缩放比例
}
