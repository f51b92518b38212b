/*
 * A cancelable notice dialog on the donation notice layout whose button only dismisses it. Unlike
 * the other withdraw dialogs it is not square: width comes from the withdraw-width dimension and
 * height is a fixed 229dp.
 */
package com.belsanex.task.ui.withdraw.option

import android.content.Context
import android.view.View
import android.widget.Button
import android.widget.TextView

import com.belsanex.base.widget.BaseDialog
import com.belsanex.task.R
import com.ixnobex.library.base.util.ScreenUtil

class SizedNoticeDialog(context: Context) : BaseDialog(context) {

    override fun createView(): View {
        val view = mDialog.layoutInflater.inflate(R.layout.qd_donation_notice_dialog, null)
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
        // The 229 is in dp and is converted to pixels for the current screen density.
        return ScreenUtil.dp2px(mContext, 229f)
    }

    /**
     * Private, so callers cannot set the message; the text shown is whatever the layout provides.
     */
    private lateinit var messageTv: TextView
    private var confirmBtn: Button? = null
}
