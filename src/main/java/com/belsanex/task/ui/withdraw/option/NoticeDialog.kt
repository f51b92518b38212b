/*
 * Same structure as ConfirmDialog but inflates the notice layout: a cancelable, square dialog
 * whose button dismisses it, with the message view exposed for callers to fill in once the view
 * exists.
 */
package com.belsanex.task.ui.withdraw.option

import android.content.Context
import android.view.View
import android.widget.Button
import android.widget.TextView

import com.belsanex.base.widget.BaseDialog
import com.belsanex.task.R

class NoticeDialog(context: Context) : BaseDialog(context) {

    override fun createView(): View {
        val view = mDialog.layoutInflater.inflate(R.layout.qd_coin_notice_dialog, null)
        messageTv = view.findViewById(R.id.tv_message)
        confirmBtn = view.findViewById(R.id.btn_confirm)
        confirmBtn?.setOnClickListener {
            mDialog?.dismiss()
        }
        return view
    }

    override fun setupDialog() {
        super.setupDialog()
        mDialog.setCancelable(true)
    }

    override fun getWidth(): Int {
        return mDialog.context.resources.getDimensionPixelSize(R.dimen.qd_dialog_withdraw_width)
    }

    override fun getHeight(): Int {
        return mDialog.context.resources.getDimensionPixelSize(R.dimen.qd_dialog_withdraw_width)
    }

    internal lateinit var messageTv: TextView
    /**
     * The nullable type does not guard anything here; the getter throws before createView assigns
     * messageTv.
     */
    val msgTv: TextView? get() = messageTv
    private var confirmBtn: Button? = null
}
