package com.belsanex.base;

import android.content.Context;
import android.content.SharedPreferences;

import com.belsanex.analytics.AnalyticsClient;
import com.ixnobex.library.base.AppContextHolder;

/**
 * App flags kept on the device (the keys PrefUtil writes: delete_apk, app_virtual_did, app_cou,
 * oval_view_*_mask, game_play_task_progress) plus the login-success report.
 */
public final class AppAnalytics {

    /** The prefs file shared with PrefUtil. */
    static final String PREFS_NAME = "game_center";

    private static final String KEY_DELETE_APK = "delete_apk";
    private static final String KEY_VIRTUAL_DID = "app_virtual_did";
    private static final String KEY_VIRTUAL_COU = "app_cou";
    private static final String KEY_NEW_STYLE = "new_style";
    private static final String KEY_PINK_THEME = "pink_theme";
    private static final String KEY_BIND_GUIDE = "bind_phone_guide";
    private static final String KEY_FIFTY_TIP_SHOWN = "earn_money_fifty_tip_shown";
    private static final String KEY_EXTRA_FLIPS = "lucky_card_extra_flips";

    /** Cleared when the "me" tab is opened, so a later login is not reported again. */
    private static volatile boolean needReport = true;

    private AppAnalytics() {
    }

    static SharedPreferences prefs() {
        return AppContextHolder.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static boolean isNewStyleEnabled() {
        return prefs().getBoolean(KEY_NEW_STYLE, false);
    }

    public static boolean isPinkTheme() {
        return prefs().getBoolean(KEY_PINK_THEME, false);
    }

    /** Whether the bind-phone screen may show its guide banner. */
    public static boolean isBindGuideEnabled() {
        return prefs().getBoolean(KEY_BIND_GUIDE, true);
    }

    /** Setting: delete the APK after installing a game. */
    public static boolean isDeleteApkOn() {
        return prefs().getBoolean(KEY_DELETE_APK, false);
    }

    /** Test panel: the virtual device id, or null. */
    public static String getVirtualDid() {
        return prefs().getString(KEY_VIRTUAL_DID, null);
    }

    /** Test panel: the virtual country, or null. */
    public static String getVirtualCou() {
        return prefs().getString(KEY_VIRTUAL_COU, null);
    }

    /** Test panel: removes every stored value. */
    public static void clearSp() {
        prefs().edit().clear().apply();
    }

    public static void setNeedReport(boolean need) {
        needReport = need;
    }

    public static void reportLoginSuccess() {
        if (needReport) {
            AnalyticsClient.track("gc_login_suc");
        }
    }

    public static boolean isFiftyTipShown() {
        return prefs().getBoolean(KEY_FIFTY_TIP_SHOWN, false);
    }

    public static void setFiftyTipShown(boolean shown) {
        prefs().edit().putBoolean(KEY_FIFTY_TIP_SHOWN, shown).apply();
    }

    /** Lucky card: the extra flips have been granted (by a reward ad). */
    public static boolean isEnabled() {
        return prefs().getBoolean(KEY_EXTRA_FLIPS, false);
    }

    public static void setEnabled(boolean enabled) {
        prefs().edit().putBoolean(KEY_EXTRA_FLIPS, enabled).apply();
    }

    /** Drops what belongs to the signed-in user: the granted extra flips; the next login is reported. */
    public static void onLogout() {
        prefs().edit().remove(KEY_EXTRA_FLIPS).apply();
        needReport = true;
    }

    /** Game-play task state of the in-game progress ball. */
    public static final class AnalyticsEvents {

        private static volatile boolean taskLoading;

        private AnalyticsEvents() {
        }

        /** The game page writes these through PrefUtil, so they are read from its file. */
        private static SharedPreferences prefs() {
            return AppContextHolder.getContext().getSharedPreferences("gc_pref", Context.MODE_PRIVATE);
        }

        /** The limit-game mask has been shown once (pref oval_view_limit_mask). */
        public static boolean hasShownLimitMask() {
            return prefs().getBoolean("oval_view_limit_mask", false);
        }

        /** The daily-game mask has been shown once (pref oval_view_daily_mask). */
        public static boolean hasShownDailyMask() {
            return prefs().getBoolean("oval_view_daily_mask", false);
        }

        /** The saved progress fraction (stored as text), 0 when absent or unreadable. */
        public static float getSavedProgress() {
            String value = prefs().getString("game_play_task_progress", null);
            if (value == null) {
                return 0f;
            }
            try {
                return Float.parseFloat(value);
            } catch (NumberFormatException e) {
                return 0f;
            }
        }

        /** The task list is being requested; kept for the task page. */
        public static void setTaskLoading(boolean loading) {
            taskLoading = loading;
        }
    }
}
