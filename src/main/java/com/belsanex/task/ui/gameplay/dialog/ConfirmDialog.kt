/*
 * Shows a 290 by 320 dp dialog with one confirm button. A tap runs the registered callback and
 * then dismisses the dialog, and the dismiss handler set in createView drops the callback, so a
 * listener fires at most once per registration.
 */
package com.belsanex.task.ui.gameplay.dialog

import android.content.Context
import android.view.View
import android.widget.Button
import com.belsanex.base.widget.BaseDialog
import com.belsanex.task.R
import com.ixnobex.library.base.util.ScreenUtil

class ConfirmDialog(context: Context) : BaseDialog(context) {
    private var confirmButton : Button ?= null
    private var confirmListener: (() -> Unit)? = null

    override fun createView(): View {
        val rootView = mDialog.layoutInflater.inflate(R.layout.dialog_confirm_tip, null)
        confirmButton = rootView.findViewById(R.id.btn_confirm)
        confirmButton?.setOnClickListener {
            confirmListener?.invoke()
            mDialog?.dismiss()
        }
        // Because dismissal clears the callback, call setOnConfirmListener again before showing
        // the dialog again.
        setOnDismissListener {
            confirmListener = null
        }

        return rootView
    }

    override fun enableCancelable() {
        super.enableCancelable()
        mDialog.setCancelable(true)

    }

    override fun getWidth(): Int {
        return ScreenUtil.dp2px(context, 290f)
    }

    override fun getHeight(): Int {
        return ScreenUtil.dp2px(context, 320f)
    }

    /**
     * Has no effect before createView runs, since confirmButton is still null until then.
     */
    fun setButtonText(resId : Int){
        confirmButton?.setText(resId)
    }

    fun setOnConfirmListener(listener: () -> Unit) {
        confirmListener = listener
    }

}
