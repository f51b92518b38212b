package com.telteto.center.app.web.broswer.manager

import android.app.Activity

/**
 * Lets another module hook into full-screen browser screens: its callback is handed each one as
 * it opens.
 */
class FullScreenManager private constructor() {

    var mActivityCallback: ActivityCallback? = null

    interface ActivityCallback {
        fun attach(activity: Activity)
    }

    companion object {
        private val INSTANCE = FullScreenManager()

        @JvmStatic
        fun getInstance(): FullScreenManager = INSTANCE
    }
}
