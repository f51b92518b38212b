package com.ixnobex.library.base.log;

import android.util.Log;

import com.ixnobex.library.base.BaseLibrary;

import java.util.IllegalFormatException;

/** Printf-style debug log, printed in debug runs only. */
public final class LogUtils {
    private LogUtils() {
    }

    public static void log(String tag, String format, Object... args) {
        if (BaseLibrary.isDebug()) {
            Log.d(tag, format(format, args));
        }
    }

    /** Formats with the arguments; a format that does not fit them is printed as it is. */
    static String format(String format, Object... args) {
        if (format == null || args == null || args.length == 0) {
            return String.valueOf(format);
        }
        try {
            return String.format(format, args);
        } catch (IllegalFormatException e) {
            return format;
        }
    }
}
