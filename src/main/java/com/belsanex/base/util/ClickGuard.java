package com.belsanex.base.util;

import android.os.SystemClock;

/** Drops repeated taps: a tap within the interval after the last accepted one is "fast". */
public final class ClickGuard {

    private static final long FAST_INTERVAL = 500;
    private static final long FREQUENT_INTERVAL = 1000;

    private static long lastFastClick;
    private static long lastFrequentClick;

    private ClickGuard() {
    }

    /** True when this tap comes less than 500 ms after the last accepted tap. */
    public static synchronized boolean isFastClick() {
        long now = SystemClock.elapsedRealtime();
        if (now - lastFastClick < FAST_INTERVAL) {
            return true;
        }
        lastFastClick = now;
        return false;
    }

    /** True when this tap comes less than 1 s after the last accepted tap. */
    public static synchronized boolean isFrequentClick() {
        long now = SystemClock.elapsedRealtime();
        if (now - lastFrequentClick < FREQUENT_INTERVAL) {
            return true;
        }
        lastFrequentClick = now;
        return false;
    }

    /** True when a tap is accepted now, i.e. it is not a fast repeat. */
    public static boolean isClickEnable() {
        return !isFastClick();
    }
}
