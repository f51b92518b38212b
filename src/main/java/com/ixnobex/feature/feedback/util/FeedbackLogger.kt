package com.ixnobex.feature.feedback.util

import android.util.Log
import com.ixnobex.feature.base.publish.StatsReporter

/**
 * Stats of the feedback feature. Each record is an event name followed by key/value pairs, e.g.
 * log("help_feedback", "page", "p1", "act", "solved") gives "help_feedback {page=p1, act=solved}",
 * logged and sent through the statistics service.
 */
object FeedbackLogger {
    private const val TAG = "FeedbackStats"

    /** Page events (FAQ, votes, mail, open feedback). */
    fun log(vararg args: String) {
        if (args.isEmpty()) return
        val params = LinkedHashMap<String, String>()
        var i = 1
        while (i + 1 < args.size) {
            params[args[i]] = args[i + 1]
            i += 2
        }
        Log.i(TAG, "${args[0]} $params")
        StatsReporter.getInstance().report(args[0], *args.copyOfRange(1, args.size))
    }

    /** Feedback form events: impression, submit, back, page shown. */
    fun logEvent(from: String, act: String) = log("feedback", "from", from, "act", act)

    /** Network steps: an action name from below, then key/value pairs. */
    fun report(vararg args: String) = log(*args)

    fun actionCommit() = "feedback_commit"
    fun actionUploadPath() = "feedback_upload_path"
    fun actionPutFile() = "feedback_put_file"
    fun keyStatus() = "status"
    fun keyType() = "type"
    fun statusStart() = "start"
    fun statusSuccess() = "success"
    fun statusFail() = "fail"
    fun typeImage() = "image"
    fun typeZip() = "zip"
}
