package com.ixnobex.feature.feedback.fragment

import android.content.Context
import androidx.fragment.app.Fragment

/** Base of the feedback pages; the host draws them behind the status bar, so toolbars move down by its height. */
open class FeedbackBaseFragment : Fragment() {

    fun getStatusBarHeight(context: Context): Int {
        val id = context.resources.getIdentifier("status_bar_height", "dimen", "android")
        return if (id > 0) context.resources.getDimensionPixelSize(id) else 0
    }
}
