package com.belsanex.base;

/**
 * App-wide happenings that more than one screen reports.
 */
public final class GlobalState {

    private GlobalState() {
    }

    /** A log-in finished: reported once (gc_login_suc). */
    public static void onLoginSuccess() {
        AppAnalytics.reportLoginSuccess();
    }
}
