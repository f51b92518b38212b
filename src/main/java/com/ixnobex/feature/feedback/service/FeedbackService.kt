/*
 * Answers the feedback contract from app resources and the platform: the support address and
 * subject are string resources read through the app context, openFeedback opens the form page in
 * FeedbackActivity, and openLink hands a URL to whatever app can view it. It keeps no state.
 */
package com.ixnobex.feature.feedback.service

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import com.ixnobex.feature.feedback.R
import com.ixnobex.feature.feedback.api.FeedbackSupport
import com.ixnobex.feature.feedback.fragment.FeedbackFragment
import com.ixnobex.feature.feedback.launcher.FeedbackActivity
import com.ixnobex.library.base.AppContextHolder

/** The feedback feature's FeedbackSupport, registered with ServiceRegistry when the feature starts. */
class FeedbackService : FeedbackSupport {

    /**
     * A getter, so the resource is read on each access and nothing is fetched when the service is
     * made.
     */
    override val email: String
        get() = AppContextHolder.getContext().getString(R.string.feedback_support_email)

    override val subject: String
        get() = AppContextHolder.getContext().getString(R.string.feedback_email_subject)

    /**
     * Both values become FeedbackFragment's arguments, since FeedbackActivity passes the intent's
     * extras on to the page it creates.
     */
    override fun openFeedback(activity: Activity, from: String, upload: Boolean) {
        val args = Bundle()
        args.putString(FeedbackFragment.FROM, from)
        args.putBoolean(FeedbackFragment.IS_SLIDE_FILE, upload)
        FeedbackActivity.start(activity, FeedbackFragment::class.java, args)
    }

    /** Blank lines for the user's text, then the device and app version. */
    override fun getDeviceInfo(): String {
        val context = AppContextHolder.getContext()
        val version = context.packageManager.getPackageInfo(context.packageName, 0).versionName
        return "\n\n\n\n\n----------------------------------------------------\n" +
                "device info: ${Build.MANUFACTURER} ${Build.MODEL}, Android ${Build.VERSION.RELEASE}, app $version"
    }

    /** Opens an FAQ link in the browser. */
    override fun openLink(url: String, title: String) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        // Needed because the app context, not an Activity, starts it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        AppContextHolder.getContext().startActivity(intent)
    }
}
