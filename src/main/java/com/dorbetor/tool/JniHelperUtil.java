/*
 * Holds scene parameters, a Handler and a package name in public static fields shared by all
 * callers. Plain setters write these fields with no checks. exitApp finishes whatever activity
 * AppActivity reports.
 */
package com.dorbetor.tool;

import android.app.Activity;
import android.os.Handler;

import com.dorbetor.ui.home.AppActivity;

/**
 * 与 3D 场景引擎之间的桥：记下要打开的场景、层、音乐开关和包名，引擎从这里读取。
 */
public class JniHelperUtil {

    public static int sceneType;
    public static int layer;
    public static boolean musicOn;
    public static boolean showLoading;
    public static boolean initialized;
    public static Handler handler;
    public static String packageName;

    /**
     * Writes all five scene fields together, so a caller must pass every value even when changing
     * only one.
     */
    public static void setSceneType(int sceneType, int layer, boolean musicOn, boolean showLoading, boolean initialized) {
        JniHelperUtil.sceneType = sceneType;
        JniHelperUtil.layer = layer;
        JniHelperUtil.musicOn = musicOn;
        JniHelperUtil.showLoading = showLoading;
        JniHelperUtil.initialized = initialized;
    }

    public static void init(Handler handler) {
        JniHelperUtil.handler = handler;
    }

    public static void setPackageName(String packageName) {
        JniHelperUtil.packageName = packageName;
    }

    /**
     * 退出场景
     */
    public static void exitApp() {
        // A null result does nothing. The cast throws ClassCastException if the returned object is
        // not an Activity.
        Activity activity = (Activity) AppActivity.getActivityInstance();
        if (activity != null) {
            activity.finish();
        }
    }
}
