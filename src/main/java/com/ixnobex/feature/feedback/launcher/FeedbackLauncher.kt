package com.ixnobex.feature.feedback.launcher

import android.app.Activity
import android.os.Bundle
import com.belsanex.base.RunTime
import com.ixnobex.feature.feedback.fragment.FAQFragment
import com.ixnobex.feature.feedback.network.FeedbackNetworkManager
import com.ixnobex.feature.feedback.service.FeedbackService
import plugin.host.app.delegate.ServiceRegistry

/** Start of the feedback feature: the FAQ page, whose "submit" opens the feedback form. */
object FeedbackLauncher {
    private const val HOST = "https://api.apk.host.example/"
    private const val API = "api/feedback/commit"
    private const val UPLOAD_FILE_API = "api/feedback/upload_path"

    @JvmStatic
    fun launch(activity: Activity, from: String) {
        // Without init every commit and upload returns doing nothing. The app's log folder is
        // zipped and uploaded with each commit.
        FeedbackNetworkManager.init(HOST, API, UPLOAD_FILE_API, RunTime.getLogPath())
        // FAQFragment looks up FeedbackSupport through ImplProvider.
        ServiceRegistry.register(FeedbackService::class.java)
        val args = Bundle()
        args.putString(FAQFragment.FROM, from)
        FeedbackActivity.start(activity, FAQFragment::class.java, args)
    }
}
