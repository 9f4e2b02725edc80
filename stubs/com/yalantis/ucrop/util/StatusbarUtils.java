/*
 * Stand-in for ucrop's StatusbarUtils (PictureSelector's crop library, not served by any
 * registry): status bar colour, light (dark-icon) mode and status bar height.
 */
package com.yalantis.ucrop.util;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public class StatusbarUtils {

    private final Activity activity;
    private int color = -1;

    private StatusbarUtils(Activity activity) {
        this.activity = activity;
    }

    public static StatusbarUtils with(Activity activity) {
        return new StatusbarUtils(activity);
    }

    public StatusbarUtils setColor(int color) {
        this.color = color;
        return this;
    }

    public void init() {
        if (Build.VERSION.SDK_INT >= 21 && color != -1) {
            Window window = activity.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(color);
        }
    }

    public static void statusBarLightMode(Activity activity) {
        if (Build.VERSION.SDK_INT >= 23) {
            View decor = activity.getWindow().getDecorView();
            decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }
}
