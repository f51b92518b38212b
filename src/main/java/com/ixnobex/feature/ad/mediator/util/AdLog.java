/*
 * Wraps android.util.Log: d logs at debug level, e at error level and log at info level.
 * String.valueOf turns a null message into "null" before it reaches Log.
 */
package com.ixnobex.feature.ad.mediator.util;

import android.util.Log;

/**
 * The mediator's log.
 */
public final class AdLog {
    private AdLog() {
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void log(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }
}
