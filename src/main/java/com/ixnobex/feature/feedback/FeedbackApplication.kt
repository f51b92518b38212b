package com.ixnobex.feature.feedback

import android.app.Application
import com.ixnobex.library.base.AppContextHolder

/** The application the feedback feature runs in (cache directories for the log zip). */
object FeedbackApplication {
    val application: Application?
        get() = AppContextHolder.getContext() as? Application
}
