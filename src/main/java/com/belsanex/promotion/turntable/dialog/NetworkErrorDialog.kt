/*
 * Shows a fixed-size network error dialog with retry and OK buttons. createContentView inflates
 * the layout and wires both buttons, and the retry action comes from retryCallback, which can be
 * set before or after the view is built because it is read only on click.
 */
package com.belsanex.promotion.turntable.dialog

import com.belsanex.promotion.R
import android.content.Context
import android.view.View
import android.widget.TextView

import com.belsanex.base.widget.BaseDialog
import com.ixnobex.library.base.util.ScreenUtil

class NetworkErrorDialog(context: Context) : BaseDialog(context) {

    private lateinit var retryButton: TextView
    private lateinit var okButton: TextView
    @JvmField
    var retryCallback: (() -> Unit)? = null

    override fun createContentView(): View {
        val cv = mDialog.layoutInflater.inflate(R.layout.layout_network_error_dialog, null)
        retryButton = cv.findViewById(R.id.dialog_network_retry)
        okButton = cv.findViewById(R.id.dialog_network_ok)
        okButton.setOnClickListener {
            closeDialog()
        }
        // The retry callback fires once and is then cleared
        retryButton.setOnClickListener {
            // Runs before closeDialog, so the callback sees the dialog still open.
            retryCallback?.invoke()
            closeDialog()
            retryCallback = null
        }

        return cv
    }

    fun setRetryCallback(callback: (() -> Unit)?) {
        retryCallback = callback
    }

    override fun dismissDialog() {
        releaseResources()
        super.dismissDialog()
    }

    override fun getWidth(): Int {
        // Both sizes are fixed values, 260 wide and 229 high, converted through ScreenUtil.dpToPx
        // with the dialog's context.
        return ScreenUtil.dpToPx(mDialog.context, 260f)
    }

    override fun getHeight(): Int {
        return ScreenUtil.dpToPx(mDialog.context, 229f)
    }
}
