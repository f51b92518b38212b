/*
 * Stores strings and booleans in the private preferences file "gc_pref", which is separate from
 * the file NewPreferencesUtils uses. Each call opens it from the app-wide context.
 */
package com.belsanex.base.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixnobex.library.base.AppContextHolder;

/** The app's general SharedPreferences file. */
public final class PrefUtil {

    private static final String NAME = "gc_pref";

    private PrefUtil() {
    }

    private static SharedPreferences sp() {
        return AppContextHolder.getContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static String getString(String key, String def) {
        return sp().getString(key, def);
    }

    /**
     * Both put overloads and remove use apply, which updates memory at once and saves to disk in
     * the background.
     */
    public static void put(String key, boolean value) {
        sp().edit().putBoolean(key, value).apply();
    }

    public static void put(String key, String value) {
        sp().edit().putString(key, value).apply();
    }

    public static void putString(String key, String value) {
        put(key, value);
    }

    /**
     * Removing a key that is absent leaves the stored values unchanged.
     */
    public static void remove(String key) {
        sp().edit().remove(key).apply();
    }
}
