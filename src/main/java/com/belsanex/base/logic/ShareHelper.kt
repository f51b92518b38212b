package com.belsanex.base.logic

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import com.belsanex.analytics.EventReporter
import com.belsanex.base.ui.dialog.LoadingDialog
import com.belsanex.base.util.Logger
import com.belsanex.base.util.ShareTrackHelper
import com.belsanex.task.TaskManager

/**
 * Shares a text through the system share sheet, started for a result so the caller learns whether
 * the share went out (RESULT_OK) or was cancelled. The text ends with the app's store link, which
 * carries the share's tracking values (publisher, sub-publisher, the sharer's invite code) as the
 * install referrer. Each share start is passed to the task module's callback (vendor = task act).
 */
object ShareHelper {

    @JvmField
    val TAG = Logger.LogTag("ShareHelper")

    /** The loading dialog a caller shows while the share is prepared; closed when it starts. */
    @JvmStatic
    var loadingDialog: LoadingDialog? = null

    /** A share that could not start: reported as a failed share of [vendor]. */
    @JvmStatic
    fun reportShareError(vendor: String, reason: String, extra: Map<String, String>?) {
        Logger.error(TAG, "share $vendor failed: $reason")
        EventReporter.reportResult(2, reason, extra?.get("type") ?: vendor)
    }

    /** Share from a fragment: [callback] starts the share sheet for the fragment's result. */
    @JvmStatic
    fun share(context: Context, text: String?, img: String?, params: ShareTrackHelper.ShareParams?,
              vendor: String, extra: Map<String, String>?, callback: ShareCallback) {
        val intent = buildIntent(context, text, params)
        closeLoading()
        if (!callback.startShare(intent)) {
            reportShareError(vendor, "context_error", extra)
            return
        }
        onShareStarted(vendor, extra)
    }

    /** Share from an activity: the result comes to its onActivityResult with [requestCode]. */
    @JvmStatic
    fun share(activity: Activity, params: ShareTrackHelper.ShareParams?, text: String?, img: String?,
              requestCode: Int, vendor: String, extra: Map<String, String?>?) {
        val intent = buildIntent(activity, text, params)
        closeLoading()
        try {
            activity.startActivityForResult(intent, requestCode)
        } catch (e: Exception) {
            @Suppress("UNCHECKED_CAST")
            reportShareError(vendor, "no_app", extra?.filterValues { it != null } as Map<String, String>?)
            return
        }
        onShareStarted(vendor, extra)
    }

    private fun buildIntent(context: Context, text: String?, params: ShareTrackHelper.ShareParams?): Intent {
        val referrer = "utm_source=" + (params?.pub ?: "") + "&utm_medium=" + (params?.subPub ?: "") +
                "&utm_content=" + (params?.inviteCode ?: "")
        val link = "https://play.google.com/store/apps/details?id=" + context.packageName +
                "&referrer=" + Uri.encode(referrer)
        val body = if (text.isNullOrEmpty()) link else text + "\n" + link
        val send = Intent(Intent.ACTION_SEND)
            .setType("text/plain")
            .putExtra(Intent.EXTRA_TEXT, body)
        return Intent.createChooser(send, null)
    }

    private fun onShareStarted(vendor: String, extra: Map<String, String?>?) {
        TaskManager.callback().onEvent(vendor, "share", extra?.let { HashMap<Any, Any>(it.filterValues { v -> v != null } as Map<Any, Any>) })
    }

    private fun closeLoading() {
        loadingDialog?.dismiss()
        loadingDialog = null
    }
}
