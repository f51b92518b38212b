package com.belsanex.analytics.report

import com.belsanex.analytics.AnalyticsClient
import com.ixnobex.feature.statistics.impl.StatisticsServiceImpl

/**
 * Invite task events, and sending the queued statistics right away (before the user leaves
 * the app to share, or after a reward).
 */
object LogHelper {

    fun reportInviteClick() {
        AnalyticsClient.track("gc_task_click", "task", "invite_friends")
    }

    fun reportInviteSuccess() {
        AnalyticsClient.track("gc_task_suc", "task", "invite_friends")
    }

    /** Uploads the queued events now. */
    fun flush() {
        StatisticsServiceImpl.getInstance().flush()
    }

    /** Same as flush(). */
    fun report() {
        flush()
    }
}
