/*
 * Shows a cancelable dialog with one confirm button that only dismisses it. Width and height both
 * read the same withdraw-width dimension, so the dialog is square.
 */
package com.belsanex.task.ui.withdraw.option

import android.content.Context
import android.view.View
import android.widget.Button

import com.belsanex.base.widget.BaseDialog
import com.belsanex.task.R

class ButtonOnlyDialog(context: Context) : BaseDialog(context) {

    override fun createView(): View {
        // Inflating with a null parent means the layout's root layout params are not applied, and
        // the size comes from getWidth and getHeight instead.
        val view = mDialog.layoutInflater.inflate(R.layout.qd_dialog_button_only, null)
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

    /**
     * This field is assigned inside createView, so it stays null until the base class builds the
     * view.
     */
    private var confirmBtn: Button? = null
}
