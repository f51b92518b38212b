package com.belsanex.base.ui.dialog

import android.app.Activity
import android.content.Context
import android.view.View
import com.belsanex.base.widget.BaseDialog
import com.telteto.center.app.R
import com.telteto.center.app.app.ActivityTracker

/**
 * A spinner shown while a screen waits for a result. Back cancels it unless [cancelable] is
 * turned off.
 *
 * The companion's factories create the dialog and show it at once, on the given activity or, when
 * none is given, on the top activity; they return null when there is no activity to show it on.
 */
class LoadingDialog(context: Context) : BaseDialog(context) {

    /**
     * Whether back closes the dialog.
     */
    var cancelable: Boolean = true
        set(value) {
            field = value
            mDialog.setCancelable(value)
        }

    override fun createView(): View {
        return mDialog.layoutInflater.inflate(R.layout.base_loading_dialog, null)
    }

    override fun enableCancelable() {
        mDialog.setCancelable(true)
    }

    /**
     * Closes the dialog and lets go of its context.
     */
    fun release() {
        dismiss()
        mContext = null
    }

    /**
     * The same as [release].
     */
    fun destroy() {
        release()
    }

    companion object {

        @JvmStatic
        fun showLoading(activity: Activity?): LoadingDialog? {
            val host = activity ?: ActivityTracker.getInstance().topActivity ?: return null
            return LoadingDialog(host).apply { show() }
        }

        fun show(activity: Activity?): LoadingDialog? = showLoading(activity)

        fun create(activity: Activity? = null): LoadingDialog? = showLoading(activity)

        fun showDialog(): LoadingDialog? = showLoading(null)

        @JvmStatic
        fun newInstance(): LoadingDialog? = showLoading(null)
    }
}
