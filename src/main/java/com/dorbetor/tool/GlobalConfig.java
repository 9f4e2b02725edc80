/*
 * Holds mutable app-wide settings and fixed permission groups as public static fields read by
 * other classes. storagePath is null until it is assigned.
 */
package com.dorbetor.tool;

import android.Manifest;

/**
 * 全局配置
 */
public class GlobalConfig {

    //外部存储路径
    public static String storagePath;

    //外部存储根目录名与应用目录名
    public static String rootDirName = "dorbetor";
    public static String appDirName = "app";

    //是否显示新手引导页
    public static boolean showWelcomePage = true;

    public static final String PERMISSION_STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    public static final String PERMISSION_CAMERA = Manifest.permission.CAMERA;

    public static final String[] STORAGE_PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
    public static final String[] LOCATION_PERMISSIONS = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
    public static final String[] PHONE_PERMISSIONS = {Manifest.permission.READ_PHONE_STATE};
    public static final String[] CAMERA_PERMISSIONS = {Manifest.permission.CAMERA};
    /**
     * Combines the two storage permissions with the camera permission in one array.
     */
    public static final String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA};

    public static void init() {
    }

    //景区
    public enum ScenicType {
        /**
         * The only constant; getScenic returns its string.
         */
        WU_ZHEN("dorbetor");

        private final String scenic;

        ScenicType(String scenic) {
            this.scenic = scenic;
        }

        public String getScenic() {
            return scenic;
        }
    }
}
