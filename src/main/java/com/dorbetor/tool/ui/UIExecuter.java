package com.dorbetor.tool.ui;

import android.os.Handler;

/**
 * Lazily created singleton. Its Handler binds to the looper of whichever thread makes the first
 * getInstance call, so that call should come from the main thread.
 */
public class UIExecuter {

    static UIExecuter instance;
    Handler handler;

    private UIExecuter() {
        handler = new Handler();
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
