package com.vivo.unionsdk.utils;

import android.os.SystemClock;

public class UIUtils {
    private static final long FAST_CLICK_INTERVAL = 500L;
    private static long lastClickTime;

    /**
     * True when the previous call was less than 500 ms ago. Every call counts as a click.
     */
    public static synchronized boolean isFastClick() {
        long now = SystemClock.elapsedRealtime();
        boolean fast = lastClickTime != 0 && now - lastClickTime < FAST_CLICK_INTERVAL;
        lastClickTime = now;
        return fast;
    }
}
