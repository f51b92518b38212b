package com.belsanex.analytics.report

import com.belsanex.analytics.EventReporter

/**
 * Invite-share events of the add-group guide and the share module; the same events as
 * EventReporter.reportClick / reportResult.
 */
object InviteSender {

    fun sendShareClick(type: String) {
        EventReporter.reportClick(type)
    }

    /** res 1 success, 2 failure with the reason. */
    fun sendShareResult(res: Int, reason: String?, type: String) {
        EventReporter.reportResult(res, reason, type)
    }

    /** The share module's report (scene = res, source = reason, channel = type). */
    fun sendInvite(scene: Int, source: String?, channel: String?) {
        EventReporter.reportResult(scene, source, channel)
    }
}
