package com.belsanex.analytics.lottery

import com.belsanex.analytics.AnalyticsClient

/**
 * Lucky-spin (lottery wheel) events.
 */
class LotteryAnalytics private constructor() {

    object Tracker {
        /** A spin was started: type "free" or "cost" (paid with coins). */
        fun reportSpin(type: String) {
            AnalyticsClient.track("lucky_spin_click", "type", type)
        }
    }
}
