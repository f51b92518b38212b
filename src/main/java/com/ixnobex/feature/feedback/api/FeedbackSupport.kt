package com.ixnobex.feature.feedback.api

import android.app.Activity

/** Host hooks of the feedback feature, looked up through ImplProvider (implemented by FeedbackService). */
interface FeedbackSupport {
    /** Support address used when remote config gives none. */
    val email: String
    val subject: String

    /** Opens the feedback form; upload = the FAQ entry asks for a file (video page). */
    fun openFeedback(activity: Activity, from: String, upload: Boolean)

    /** Body of the support mail; empty lets the caller write its own. */
    fun getDeviceInfo(): String

    fun openLink(url: String, title: String)
}
