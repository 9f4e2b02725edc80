/*
 * Scales an integer by a multiplier, or divides it back, adding 0.5 before truncating; scale(101,
 * 0.5f) gives 51.
 */
package com.dorbetor.tileview.geom;

/**
 * 按缩放比例换算像素，四舍五入为整数。
 */
public class FloatMathHelper {

    public static int scale(int base, float multiplier) {
        return (int) ((base * multiplier) + 0.5);
    }

    public static int unscale(int base, float multiplier) {
        return (int) ((base / multiplier) + 0.5);
    }
}
