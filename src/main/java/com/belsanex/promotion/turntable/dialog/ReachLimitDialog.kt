/*
 * Tells the user the spin limit has been reached. initView sets the tip text, and both the close
 * icon and the get-chances button do nothing but dismiss the dialog.
 */
package com.belsanex.promotion.turntable.dialog

import com.belsanex.promotion.R
import android.os.Bundle
import android.widget.FrameLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView

import com.belsanex.promotion.turntable.util.ViewClickHelper
import com.belsanex.promotion.turntable.base.BaseDialogFragment

class ReachLimitDialog : BaseDialogFragment() {

    override fun initView(savedInstanceState: Bundle?) {
        requireView().findViewById<TextView>(R.id.tv_get_chances).text = getString(R.string.reach_spin_limit_tip)
        ViewClickHelper.setClickListener(requireView().findViewById<AppCompatImageView>(R.id.btn_close)) { dismiss() }
        // The get-chances button only dismisses; it starts no other flow here.
        ViewClickHelper.setClickListener(requireView().findViewById<FrameLayout>(R.id.btn_get_chances)) { dismiss() }
    }

    override fun getLayoutId(): Int = R.layout.dialog_reach_limit
}
