/*
 * Debounces taps with three independent static timestamps, one per method, shared by every caller
 * in the process and compared on the monotonic elapsedRealtime clock.
 */
package com.dorbetor.tool;

import android.os.SystemClock;

/**
 * 防止连续点击：上一次被接受的调用不到 500 毫秒时返回 true（丢弃这次点击），否则记下时间并返回 false。
 * 每个方法各记各的时间。
 */
public class CommboUtil {

    private static final long MIN_INTERVAL = 500;

    private static long lastClickTime;
    private static long lastFastClickTime;
    private static long lastActionTime;

    public static boolean isDoubleClick() {
        long now = SystemClock.elapsedRealtime();
        // A zero timestamp means no call was accepted yet, so the first call passes. A rejected
        // call leaves the timestamp unchanged, so with taps at 0, 300 and 600 ms only the 300 ms
        // tap is dropped.
        if (lastClickTime != 0 && now - lastClickTime < MIN_INTERVAL) {
            return true;
        }
        lastClickTime = now;
        return false;
    }

    public static boolean isFastClick() {
        long now = SystemClock.elapsedRealtime();
        if (lastFastClickTime != 0 && now - lastFastClickTime < MIN_INTERVAL) {
            return true;
        }
        lastFastClickTime = now;
        return false;
    }

    public static boolean isRepeatedAction() {
        long now = SystemClock.elapsedRealtime();
        if (lastActionTime != 0 && now - lastActionTime < MIN_INTERVAL) {
            return true;
        }
        lastActionTime = now;
        return false;
    }
}
