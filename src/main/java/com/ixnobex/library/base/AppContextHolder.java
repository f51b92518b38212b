package com.ixnobex.library.base;

import android.content.Context;

/** Holds the application context for code that has none at hand. Set once when the program starts. */
public final class AppContextHolder {
    private static Context sContext;

    private AppContextHolder() {
    }

    public static void init(Context context) {
        Context app = context.getApplicationContext();
        sContext = app != null ? app : context;
    }

    public static Context getContext() {
        return sContext;
    }

    /** Same as {@link #getContext()}, for callers written as {@code AppContext.get()}. */
    public static Context get() {
        return sContext;
    }
}
