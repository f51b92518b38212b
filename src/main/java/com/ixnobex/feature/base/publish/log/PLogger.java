/*
 * Writes every line under the tag "PLogger". A null message is printed as "null". Info and warn
 * lines are always printed; verbose and debug lines are gated by BaseLibrary.isDebug().
 */
package com.ixnobex.feature.base.publish.log;

import android.util.Log;

import com.ixnobex.library.base.BaseLibrary;

/** Log of the feature modules. Verbose and debug lines are printed in debug runs only. */
public final class PLogger {
    private static final String TAG = "PLogger";

    private PLogger() {
    }

    public static void verbose(String msg) {
        if (BaseLibrary.isDebug()) {
            Log.v(TAG, String.valueOf(msg));
        }
    }

    public static void debug(String msg) {
        if (BaseLibrary.isDebug()) {
            Log.d(TAG, String.valueOf(msg));
        }
    }

    /**
     * Forwards to debug, so the same debug-build gate applies.
     */
    public static void d(String msg) {
        debug(msg);
    }

    public static void info(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void warn(String msg) {
        Log.w(TAG, String.valueOf(msg));
    }
}
