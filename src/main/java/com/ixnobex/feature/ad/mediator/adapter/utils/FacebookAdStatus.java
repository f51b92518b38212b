package com.ixnobex.feature.ad.mediator.adapter.utils;

/**
 * Audience Network back-off: after a "loaded too frequently" error (1002) every Facebook load is
 * skipped for 30 minutes; a successful load ends the pause.
 */
public final class FacebookAdStatus {
    private static final int LOAD_TOO_FREQUENTLY = 1002;
    private static final long PAUSE_MS = 30 * 60 * 1000L;
    private static volatile long skipUntil;

    private FacebookAdStatus() {
    }

    public static boolean shouldSkipLoad() {
        return System.currentTimeMillis() < skipUntil;
    }

    public static void onLoadError(int errorCode) {
        if (errorCode == LOAD_TOO_FREQUENTLY) {
            skipUntil = System.currentTimeMillis() + PAUSE_MS;
        }
    }

    public static void onLoadSuccess() {
        skipUntil = 0;
    }
}
