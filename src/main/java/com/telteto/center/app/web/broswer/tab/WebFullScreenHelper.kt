/*
 * Keeps the state of one full-screen view between showCustomView and hideCustomView: the
 * container, WebView's callback, and the orientation and full-screen flag that were in force
 * before. hideCustomView uses that state to restore the window. A second show while a view is up
 * is refused.
 */
package com.telteto.center.app.web.broswer.tab

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.webkit.WebChromeClient
import android.widget.FrameLayout
import com.telteto.center.app.web.SlotContract

/**
 * A page's full-screen video: its view goes into the screen's custom-view frame in the requested
 * orientation, and back out on hide.
 */
class WebFullScreenHelper {

    var mCustomView: View? = null
    private var mContainer: FrameLayout? = null
    private var mCallback: WebChromeClient.CustomViewCallback? = null
    private var mOldOrientation = 0
    private var mWasFullScreen = false

    fun showCustomView(activity: Activity, container: FrameLayout?, listener: SlotContract, view: View,
                       orientation: Int, callback: WebChromeClient.CustomViewCallback) {
        // While a view is already shown, the new one is refused by telling WebView at once that it
        // is hidden.
        if (mCustomView != null) {
            callback.onCustomViewHidden()
            return
        }
        // Saved before anything changes so hide can restore it. A hide with no view shown returns
        // early and restores nothing.
        mOldOrientation = activity.requestedOrientation
        container?.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        container?.visibility = View.VISIBLE
        mContainer = container
        mCustomView = view
        mCallback = callback
        // Whether FLAG_FULLSCREEN was already set decides whether hide clears it, so a window that
        // was full-screen before stays full-screen.
        mWasFullScreen = (activity.window.attributes.flags and WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0
        activity.window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        activity.requestedOrientation = orientation
    }

    fun hideCustomView(activity: Activity) {
        val view = mCustomView ?: return
        mContainer?.removeView(view)
        mContainer?.visibility = View.GONE
        mCustomView = null
        mCallback?.onCustomViewHidden()
        mCallback = null
        if (!mWasFullScreen) {
            activity.window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        }
        activity.requestedOrientation = mOldOrientation
    }
}
