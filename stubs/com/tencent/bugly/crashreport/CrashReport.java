/*
 * Stand-in for the Bugly crash-report service. The real SDK dials its vendor's servers when it
 * starts, so here initCrashReport only records the app id; no report leaves the device.
 */
package com.tencent.bugly.crashreport;

import android.content.Context;

public class CrashReport {

    private static String appId;

    public static void initCrashReport(Context context, String appId, boolean isDebug) {
        CrashReport.appId = appId;
    }
}
