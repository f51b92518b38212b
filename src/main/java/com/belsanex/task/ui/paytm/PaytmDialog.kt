/*
 * Shows the number about to be bound and forwards a confirm tap to its listener after logging an
 * analytics event. The cancel tap clears the listener before dismissing, so no confirm can reach
 * the owner afterwards. The buttons and numberTv are looked up in createView, so they remain null
 * until it runs, and each click handler is attached only if its button was found.
 */
package com.belsanex.task.ui.paytm

import android.content.Context
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.belsanex.analytics.AnalyticsClient
import com.belsanex.task.R
import com.belsanex.base.widget.BaseDialog

class PaytmDialog(context: Context) : BaseDialog(context) {

    private var confirmButton: Button? = null
    private var cancelButton: Button? = null

    var numberTv: TextView? = null
    var listener: PaytmDialogListener? = null

    public override fun createView(): View {
        val root = mDialog.layoutInflater.inflate(R.layout.layout_paytm_dialog, null)
        confirmButton = root.findViewById<View>(R.id.btn_confirm) as Button?
        cancelButton = root.findViewById<View>(R.id.btn_cancel) as Button?
        numberTv = root.findViewById<TextView>(R.id.tv_number)
        if (confirmButton != null) {
            // This handler does not dismiss the dialog itself; in PaytmActivity, onConfirm does
            // the dismissing.
            confirmButton!!.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    AnalyticsClient.getInstance().track("bind_paytm_btn", "time", System.currentTimeMillis())
                    if (listener != null) {
                        listener!!.onConfirm()
                    }
                }
            })
        }
        if (cancelButton != null) {
            cancelButton!!.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    listener = null
                    if (mDialog != null) {
                        mDialog!!.dismiss()
                    }
                }
            })
        }
        return root
    }

    override fun initDialog() {
        super.initDialog()
        // Because the dialog is cancelable, a back press can dismiss it without going through the
        // cancel handler, so the listener stays set in that case.
        mDialog.setCancelable(true)
    }

    override fun getWidth(): Int {
        return mDialog.getContext().getResources().getDimensionPixelSize(R.dimen.exchange_dialog_width)
    }

    override fun getHeight(): Int {
        return mDialog.getContext().getResources().getDimensionPixelSize(R.dimen.exchange_dialog_width)
    }

    interface PaytmDialogListener {
        fun onConfirm()
    }
}
