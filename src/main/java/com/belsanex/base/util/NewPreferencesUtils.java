/*
 * Reads and writes boolean flags in the private preferences file "gc_new_pref". The file is opened
 * from the app-wide context on each call.
 */
package com.belsanex.base.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixnobex.library.base.AppContextHolder;

/** Boolean flags kept in their own SharedPreferences file. */
public final class NewPreferencesUtils {

    private static final String NAME = "gc_new_pref";

    private NewPreferencesUtils() {
    }

    private static SharedPreferences sp() {
        return AppContextHolder.getContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(String key, boolean def) {
        return sp().getBoolean(key, def);
    }

    public static void putBoolean(String key, boolean value) {
        // apply updates memory at once and writes to disk in the background, so an immediate read
        // sees the new value.
        sp().edit().putBoolean(key, value).apply();
    }
}
