/*
 * Groups images and animations for one area with a size and origin; both lists start empty rather
 * than null.
 */
package com.dorbetor.bean.dorbetor;

import java.util.ArrayList;

public class WZAnimationData {
    public ArrayList<WZAnimationImage> images = new ArrayList<>();
    public int width;
    public int height;
    public int x;
    public int y;
    public ArrayList<WZAnimation> animations = new ArrayList<>();
}
