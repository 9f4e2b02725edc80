/*
 * Converts dp to pixels, measures a view's natural size and reads screen and system bar sizes.
 * screenWidth and screenHeight stay 0 until initScreenSize is called with a context.
 */
package com.dorbetor.tool;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.View;

/**
 * 屏幕尺寸与dp、px换算
 */
public class DensityUtil {

    public static int screenWidth;
    public static int screenHeight;

    public static void initScreenSize(Context context) {
        DisplayMetrics dm = getDisplayMetrics(context);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
    }

    public static DisplayMetrics getDisplayMetrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }

    public static int dip2px(float dp) {
        // Uses the system resources' density, not a context's, and adds 0.5 so the cast rounds
        // positive values: 10 dp at density 2.75 gives 27.5 + 0.5 = 28 px.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    public static int dp2px(float dp) {
        return dip2px(dp);
    }

    public static int dpToPx(float dp) {
        return dip2px(dp);
    }

    //测量view的宽高 {宽, 高}
    public static int[] measureView(View view) {
        // UNSPECIFIED with size 0 lets the view report the size it wants with no parent limit, so
        // the result can exceed the screen. The view's stored measured size is overwritten.
        int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(spec, spec);
        return new int[]{view.getMeasuredWidth(), view.getMeasuredHeight()};
    }

    public static int[] getViewSize(View view) {
        return measureView(view);
    }

    public static int getStatusBarHeight(Context context) {
        return getAndroidDimen(context, "status_bar_height");
    }

    public static int getNavigationBarHeight(Context context) {
        return getAndroidDimen(context, "navigation_bar_height");
    }

    private static int getAndroidDimen(Context context, String name) {
        Resources res = context.getResources();
        int id = res.getIdentifier(name, "dimen", "android");
        // getIdentifier returns 0 when the platform has no dimen of that name, and 0 is then
        // returned as the height.
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }
}
