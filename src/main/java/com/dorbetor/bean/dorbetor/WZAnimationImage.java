/*
 * Data holder for one image name with its rectangle and position.
 */
package com.dorbetor.bean.dorbetor;

public class WZAnimationImage {
    public int x;
    public int y;
    public int w;
    public int h;
    public String image;
    public int position;
}
