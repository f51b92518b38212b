package com.telteto.center.app.core;

import com.belsanex.base.util.NetworkUtil;

/**
 * Network state as the app checks it before network-bound actions (start-up log, log-out):
 * refresh() reads the current state, isNetworkAvailable() answers the last read, verify() reads
 * and answers at once.
 */
public final class LoginChecker {

    private static final LoginChecker INSTANCE = new LoginChecker();
    private static volatile boolean networkAvailable;

    private LoginChecker() {
    }

    public static LoginChecker getInstance() {
        return INSTANCE;
    }

    public static void refresh() {
        networkAvailable = !"none".equals(NetworkUtil.getNetworkType());
    }

    public static boolean isNetworkAvailable() {
        return networkAvailable;
    }

    public static boolean verify() {
        refresh();
        return networkAvailable;
    }
}
