/*
 * Saves, loads and clears one GameCenterUser, serialized as JSON under a single key in a private
 * preferences file. Each method first looks the preferences up through the app context. With no
 * context, save and clear do nothing and load returns null.
 */
package com.belsanex.login.store;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.belsanex.base.util.JsonUtil;
import com.belsanex.login.model.GameCenterUser;
import com.ixnobex.library.base.AppContextHolder;

/**
 * Keeps the logged-in user (as JSON in the preferences "login_user") so a restart finds it.
 */
public final class UserStore {

    private static final String PREFS = "login_user";
    private static final String KEY_USER = "user";

    private UserStore() {
    }

    public static void save(GameCenterUser user) {
        SharedPreferences prefs = prefs();
        if (prefs != null && user != null) {
            // apply() writes to disk in the background, but a load right after still reads the new
            // value from the in-memory preferences.
            prefs.edit().putString(KEY_USER, JsonUtil.toJson(user)).apply();
        }
    }

    public static void clear() {
        SharedPreferences prefs = prefs();
        if (prefs != null) {
            prefs.edit().remove(KEY_USER).apply();
        }
    }

    /** The stored user, or null. */
    public static GameCenterUser load() {
        SharedPreferences prefs = prefs();
        String json = prefs == null ? null : prefs.getString(KEY_USER, null);
        // An absent or empty string gives null without parsing.
        return TextUtils.isEmpty(json) ? null : JsonUtil.fromJson(json, GameCenterUser.class);
    }

    private static SharedPreferences prefs() {
        Context context = AppContextHolder.getContext();
        return context == null ? null : context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
