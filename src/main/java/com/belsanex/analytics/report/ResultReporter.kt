package com.belsanex.analytics.report

import com.belsanex.analytics.AnalyticsClient

/**
 * Result of loading the coin-redeem (shop) goods list.
 */
object ResultReporter {

    fun report(success: Boolean, status: Int, msg: String?) {
        AnalyticsClient.track("coin_redeem_list_res", "res", if (success) "suc" else "fail",
                "err_code", status, "err", msg)
    }
}
