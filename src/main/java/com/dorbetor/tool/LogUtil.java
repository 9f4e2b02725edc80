/*
 * Wraps android.util.Log at the info, debug and error levels behind the single static debug
 * switch, with a default tag for the one-argument forms.
 */
package com.dorbetor.tool;

import android.util.Log;

/**
 * 日志输出，debug为false时不输出
 */
public class LogUtil {

    private static final String TAG = "dorbetor";

    public static boolean debug = true;

    public static void log(String msg) {
        log(TAG, msg);
    }

    public static void log(String tag, String msg) {
        if (debug) {
            // String.valueOf turns a null message into the text "null".
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void debug(String msg) {
        debug(TAG, msg);
    }

    public static void debug(String tag, String msg) {
        if (debug) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void error(String tag, String msg) {
        if (debug) {
            Log.e(tag, String.valueOf(msg));
        }
    }
}
