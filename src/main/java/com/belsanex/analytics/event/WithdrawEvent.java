package com.belsanex.analytics.event;

import com.belsanex.analytics.report.RedeemManager;

/**
 * Withdraw-screen events of the older withdraw page; the same events as RedeemManager.
 */
public final class WithdrawEvent {

    private WithdrawEvent() {
    }

    public static final class Reporter {
        /** A withdraw attempt stopped before the request, e.g. coin_not_enough, not_login. */
        public static void reportFail(String reason) {
            RedeemManager.reportFailReason(reason);
        }
    }
}
