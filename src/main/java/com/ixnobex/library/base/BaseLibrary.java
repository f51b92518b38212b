package com.ixnobex.library.base;

import android.app.Application;

/** Start-up of the base library: called once from the application's onCreate. */
public final class BaseLibrary {
    private static boolean sDebug;

    private BaseLibrary() {
    }

    /** Keeps the application context for the library and whether this is a debug run. */
    public static void init(Application application, boolean debug) {
        AppContextHolder.init(application);
        sDebug = debug;
    }

    /** Library debug logs are printed only in a debug run. */
    public static boolean isDebug() {
        return sDebug;
    }
}
