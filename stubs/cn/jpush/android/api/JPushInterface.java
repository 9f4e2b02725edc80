/*
 * Stand-in for the JPush push SDK, which no registry serves. It keeps the debug flag and the
 * context it is started with; no push channel is opened.
 */
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {

    private static boolean debugMode;
    private static Context appContext;

    /**
     * Only stored here; JPush's own setDebugMode switches the SDK's debug logging on or off.
     */
    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }
}
