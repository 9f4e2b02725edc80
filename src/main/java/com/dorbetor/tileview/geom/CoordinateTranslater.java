/*
 * Maps values in a relative coordinate box (0..1 on both axes by default) linearly onto a pixel
 * grid of the size given to setSize, and back. Only the differences of the bounds are used, so a
 * box whose top is greater than its bottom also works. setSize must be called before toRelativeX
 * or toRelativeY, because both divide by the size.
 */
package com.dorbetor.tileview.geom;

/**
 * 相对坐标（默认边界 0..1）与地图像素之间的换算。
 */
public class CoordinateTranslater {

    private double left = 0;
    private double top = 0;
    private double right = 1;
    private double bottom = 1;
    private double diffX = 1;
    private double diffY = 1;
    private int width;
    private int height;

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void setBounds(double left, double top, double right, double bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
        diffX = right - left;
        diffY = bottom - top;
    }

    public int translateX(double x) {
        // Adds 0.5 before truncating to round; for example width 1000, bounds 0..1 and x 0.4567
        // give 456.7 + 0.5, which truncates to 457.
        return (int) (0.5 + width * (x - left) / diffX);
    }

    public int translateY(double y) {
        return (int) (0.5 + height * (y - top) / diffY);
    }

    public int translateAndScaleX(double x, float scale) {
        // Translates first and then scales the already rounded pixel, so the result can be a pixel
        // off from scaling the exact value.
        return FloatMathHelper.scale(translateX(x), scale);
    }

    public int translateAndScaleY(double y, float scale) {
        return FloatMathHelper.scale(translateY(y), scale);
    }

    public double toRelativeX(int x) {
        // There is no rounding on the way back, so a pixel maps to its exact relative position.
        return left + (x * diffX / width);
    }

    public double toRelativeY(int y) {
        return top + (y * diffY / height);
    }
}
