package com.belsanex.analytics.report

import com.belsanex.analytics.AnalyticsClient

/**
 * Lucky-card events.
 */
object ReportHelper {

    /** Result of claiming a flipped card: res 0 success, 1 failure. */
    fun report(res: Int, rewardQuota: Any?, rewardType: Any?) {
        AnalyticsClient.track("lucky_card_res", "res", res, "reward_quota", rewardQuota,
                "reward_type", rewardType)
    }
}
