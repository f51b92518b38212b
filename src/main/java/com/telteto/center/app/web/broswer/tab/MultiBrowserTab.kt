/*
 * Wraps one WebView for a browser screen, which drives its lifecycle through onPause, pauseTimers,
 * onResume and onDestroy. The constructor sets up the WebView and both clients, and those clients
 * only forward events to the SlotContract listener. A file input stores the page's callback in
 * mFileCallback and starts a picker from the activity. The activity's onActivityResult has to
 * reach this class for that callback to receive the picked files. rootView is the WebView itself.
 */
package com.telteto.center.app.web.broswer.tab

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.view.View
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import com.belsanex.base.util.Logger
import com.belsanex.network.ParamProvider
import com.telteto.center.app.web.SlotContract

/**
 * One browser tab: a WebView whose load, title, progress, error, full-screen video and touch
 * events go to the screen's listener. File inputs open a picker whose result comes back through
 * onActivityResult.
 */
@SuppressLint("SetJavaScriptEnabled", "ClickableViewAccessibility")
class MultiBrowserTab(private val activity: Activity, private val listener: SlotContract) {

    var mWebView: WebView? = WebView(activity)
    var rootView: View? = mWebView

    private var mFileCallback: ValueCallback<Array<Uri>>? = null

    init {
        val webView = mWebView!!
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        webView.settings.mediaPlaybackRequiresUserGesture = false
        webView.settings.useWideViewPort = true
        webView.settings.loadWithOverviewMode = true
        webView.setOnTouchListener { _, event ->
            listener.onTouchEvent(event)
            // Returning false leaves the touch unconsumed, so the WebView still scrolls and clicks
            // and the listener only observes it.
            false
        }
        webView.webViewClient = object : WebViewClient() {
            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                listener.onPageStarted()
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                listener.onPageFinished()
            }

            override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
                // Failures of subresources such as images or scripts are dropped, so only a failed
                // main document reaches the listener. A null request reports nothing.
                if (request?.isForMainFrame == true) {
                    listener.onReceivedError()
                }
            }
        }
        webView.webChromeClient = object : WebChromeClient() {
            override fun onReceivedTitle(view: WebView?, title: String?) {
                // A null title is passed on as an empty string, because the listener takes a
                // non-null String.
                listener.onReceivedTitle(title ?: "")
            }

            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                listener.onProgressChanged(newProgress)
            }

            override fun onShowCustomView(view: View?, callback: CustomViewCallback?) {
                // A call with a null view or a null callback is ignored, so the listener only
                // receives complete requests.
                if (view != null && callback != null) {
                    listener.onShowCustomView(view, callback)
                }
            }

            override fun onHideCustomView() {
                listener.onHideCustomView()
            }

            override fun onShowFileChooser(webView: WebView?, filePathCallback: ValueCallback<Array<Uri>>?,
                                           fileChooserParams: FileChooserParams?): Boolean {
                // Only one picker request is kept at a time. An earlier unanswered callback first
                // gets null, which WebView reads as a cancel, and then the new callback replaces
                // it.
                mFileCallback?.onReceiveValue(null)
                mFileCallback = filePathCallback
                return try {
                    // A null fileChooserParams throws here and takes the catch path, and so does
                    // an activity with nothing to handle the picker intent. The callback is then
                    // cleared so that a later result never reaches it.
                    activity.startActivityForResult(fileChooserParams!!.createIntent(), REQUEST_FILE_CHOOSER)
                    true
                } catch (e: Exception) {
                    Logger.error(e)
                    mFileCallback = null
                    false
                }
            }
        }
    }

    fun loadUrl(url: String?) {
        if (url != null) {
            mWebView?.loadUrl(url)
        }
    }

    /** Loads url with the app's common request params added to its query. */
    fun loadUrlWithParams(url: String?) {
        if (url == null) {
            return
        }
        val builder = Uri.parse(url).buildUpon()
        for ((key, value) in ParamProvider().params) {
            builder.appendQueryParameter(key, value)
        }
        loadUrl(builder.build().toString())
    }

    fun goBack(): Boolean {
        val webView = mWebView ?: return false
        // True only when the WebView had history to go back in. False leaves the back press for
        // the caller to handle.
        if (webView.canGoBack()) {
            webView.goBack()
            return true
        }
        return false
    }

    fun onPause() {
        mWebView?.onPause()
    }

    /**
     * WebView's pauseTimers pauses JavaScript timers for every WebView in the process, not just
     * this one. onResume undoes it with resumeTimers.
     */
    fun pauseTimers() {
        mWebView?.pauseTimers()
    }

    fun onResume() {
        mWebView?.onResume()
        mWebView?.resumeTimers()
    }

    fun onDestroy() {
        // The pending picker callback is answered with null before the WebView is destroyed, so
        // the page is not left waiting for files.
        mFileCallback?.onReceiveValue(null)
        mFileCallback = null
        mWebView?.stopLoading()
        mWebView?.destroy()
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Results under any other request code are ignored here.
        if (requestCode != REQUEST_FILE_CHOOSER) {
            return
        }
        // parseResult turns the picker's result code and intent into a Uri array, or null on
        // cancel. The callback is cleared after this one answer.
        mFileCallback?.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, data))
        mFileCallback = null
    }

    companion object {
        /**
         * An activity result with this request code is treated as the file picker's answer.
         */
        private const val REQUEST_FILE_CHOOSER = 8220
    }
}
