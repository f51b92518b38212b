/*
 * These are debug-only wrappers over android.util.Log. log uses the fixed tag "Logger", while
 * logTagged and info take the caller's tag. All of them format through LogUtils.format, so a
 * format that does not fit its arguments is printed as written.
 */
package com.ixnobex.library.base.log;

import android.util.Log;

import com.ixnobex.library.base.BaseLibrary;

/** Debug log of the base library: printf-style messages, printed in debug runs only. */
public final class Logger {
    private static final String TAG = "Logger";

    private Logger() {
    }

    public static void log(String format, Object... args) {
        logTagged(TAG, format, args);
    }

    public static void logTagged(String tag, String format, Object... args) {
        if (BaseLibrary.isDebug()) {
            Log.d(tag, LogUtils.format(format, args));
        }
    }

    public static void info(String tag, String format, Object... args) {
        if (BaseLibrary.isDebug()) {
            Log.i(tag, LogUtils.format(format, args));
        }
    }
}
