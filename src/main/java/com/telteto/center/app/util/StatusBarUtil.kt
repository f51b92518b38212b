package com.telteto.center.app.util

import android.graphics.Color
import android.view.View

/** Tints a screen's top bar under the transparent status bar. */
object StatusBarUtil {

    /** White bar with dark status-bar icons, at least [statusBarHeight] tall at the top. */
    @JvmStatic
    fun setBlackStatusBar(view: View, statusBarHeight: Int) {
        view.setBackgroundColor(Color.WHITE)
        if (view.paddingTop < statusBarHeight) {
            view.setPadding(view.paddingLeft, statusBarHeight, view.paddingRight, view.paddingBottom)
        }
        view.systemUiVisibility = view.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
    }

    /** Clear bar with light status-bar icons. */
    @JvmStatic
    fun setWhiteStatusBar(view: View) {
        view.setBackgroundColor(Color.TRANSPARENT)
        view.systemUiVisibility = view.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
    }
}
