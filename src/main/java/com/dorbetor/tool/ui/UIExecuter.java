package com.dorbetor.tool.ui;

import android.os.Handler;
import android.os.Looper;

/**
 * Lazily created singleton. Its Handler runs the posted work on the main thread, whichever thread
 * makes the first getInstance call.
 */
public class UIExecuter {

    static UIExecuter instance;
    Handler handler;

    private UIExecuter() {
        handler = new Handler(Looper.getMainLooper());
    }

    /**
     * This check is not synchronized, so the first call must not race with another thread.
     */
    public static UIExecuter getInstance() {
        if (instance == null) {
            instance = new UIExecuter();
        }
        return instance;
    }

    /**
     * The delay is in milliseconds.
     */
    public void postDelayed(int duration, final Runnable runnable) {
        handler.postDelayed(runnable, duration);
    }

    public void post(final Runnable runnable) {
        handler.post(runnable);
    }
}
