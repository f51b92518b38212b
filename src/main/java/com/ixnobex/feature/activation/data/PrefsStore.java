/*
 * Gives static access to one private SharedPreferences file, named by DeviceIdManager, that
 * activation's store reads and writes. Every call fetches the preferences through the activation
 * context, so that context must be available before any read or write.
 */
package com.ixnobex.feature.activation.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.belsanex.base.device.DeviceIdManager;
import com.ixnobex.feature.activation.util.ActivationContext;

/**
 * Activation's preferences. They are the file DeviceIdManager reads, so the did saved here under
 * "did" is the app's device id.
 */
public final class PrefsStore {
    private PrefsStore() {
    }

    private static SharedPreferences prefs() {
        return ActivationContext.getContext().getSharedPreferences(DeviceIdManager.PREF_NAME, Context.MODE_PRIVATE);
    }

    public static void put(String key, String value) {
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // read right after sees the new value.
        prefs().edit().putString(key, value).apply();
    }

    public static void put(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    public static void put(String key, long value) {
        prefs().edit().putLong(key, value).apply();
    }

    public static boolean getBoolean(String key) {
        return prefs().getBoolean(key, false);
    }

    public static String getString(String key, String def) {
        return prefs().getString(key, def);
    }

    /**
     * A missing key reads as 0.
     */
    public static long getLong(String key) {
        return prefs().getLong(key, 0L);
    }
}
