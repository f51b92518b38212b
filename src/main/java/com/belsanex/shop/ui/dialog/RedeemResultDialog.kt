/*
 * Dialog that reports a redeem order's outcome. createView inflates the layout and keeps the title
 * and icon views. setType then chooses the icon and text, and the OK button closes the dialog.
 */
package com.belsanex.shop.ui.dialog

import android.app.Activity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.belsanex.base.widget.BaseDialog
import com.belsanex.shop.R

/** The result of a redeem order: type 2 = placed, type 1 = failed (the title tells why). OK closes it. */
class RedeemResultDialog(activity: Activity) : BaseDialog(activity) {

    /**
     * mTitleTv and mIconIv are lateinit. setType works only after createView has assigned them,
     * and throws before that.
     */
    lateinit var mTitleTv: TextView
    private lateinit var mIconIv: ImageView

    override fun createView(): View {
        val root = mDialog.layoutInflater.inflate(R.layout.shop_dialog_redeem_result, null)
        mTitleTv = root.findViewById(R.id.redeem_result_title)
        mIconIv = root.findViewById(R.id.redeem_result_icon)
        root.findViewById<View>(R.id.redeem_result_ok).setOnClickListener { dismissDialog() }
        return root
    }

    fun setType(type: Int) {
        // Only TYPE_SUCCESS gets the success look. Every other value, not just TYPE_FAIL, shows
        // the failure icon and text.
        if (type == TYPE_SUCCESS) {
            mIconIv.setImageResource(R.drawable.theme_green_btn_bg)
            mTitleTv.setText(R.string.redeem_success)
        } else {
            mIconIv.setImageResource(R.drawable.unenable_btn_bg)
            mTitleTv.setText(R.string.redeem_failed)
        }
    }

    companion object {
        const val TYPE_FAIL = 1
        const val TYPE_SUCCESS = 2
    }
}
