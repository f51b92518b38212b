package com.belsanex.analytics.report

import com.belsanex.analytics.AnalyticsClient

/**
 * Redeem (withdraw) events.
 */
object RedeemManager {

    /** A login started from the redeem flow succeeded. */
    @JvmStatic
    fun onRedeemLogin() {
        AnalyticsClient.track("gc_redeem_login")
    }

    /** Result of binding the Paytm number: res 1 success, 2 failure with status and msg. */
    @JvmStatic
    fun reportSubmitPaytm(res: Int, status: Int?, msg: String?) {
        AnalyticsClient.track("bind_paytm_res", "res", res, "status", status, "msg", msg)
    }

    /** A redeem attempt stopped before the request, e.g. cash_not_enough, not_login. */
    @JvmStatic
    fun reportFailReason(reason: String) {
        AnalyticsClient.track("redeem_fail", "reason", reason)
    }
}
