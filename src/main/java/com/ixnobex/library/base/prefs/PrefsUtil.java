/*
 * Opens app-private preference files by name; both methods go through the same single call.
 */
package com.ixnobex.library.base.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/** Private shared-preference files by name. */
public final class PrefsUtil {
    private PrefsUtil() {
    }

    public static SharedPreferences getSharedPreferences(Context context, String name) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * An alias of getSharedPreferences, so the same name gives the same file.
     */
    public static SharedPreferences getPrefs(Context context, String name) {
        return getSharedPreferences(context, name);
    }
}
