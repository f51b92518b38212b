package com.telteto.center.app.web

import android.view.MotionEvent
import android.view.View
import android.webkit.WebChromeClient

/**
 * What the browser tab reports to its screen: page load, title, errors, progress, full-screen
 * video and touches on the page.
 */
interface SlotContract {
    fun onPageStarted()
    fun onPageFinished()
    fun onReceivedTitle(title: String)
    fun onReceivedError()
    fun onProgressChanged(progress: Int)
    fun onShowCustomView(view: View, callback: WebChromeClient.CustomViewCallback)
    fun onHideCustomView()
    fun onTouchEvent(event: MotionEvent?)
}
