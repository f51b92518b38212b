/*
 * A single-action dialog that tells the user to try again. Its only button dismisses it, and it
 * passes no result or callback back to the caller.
 */
package com.belsanex.promotion.turntable.dialog

import com.belsanex.promotion.R
import android.os.Bundle
import android.widget.TextView

import com.belsanex.promotion.turntable.util.ViewClickHelper
import com.belsanex.promotion.turntable.base.BaseDialogFragment

class TryAgainDialog : BaseDialogFragment() {

    override fun initView(savedInstanceState: Bundle?) {
        ViewClickHelper.setClickListener(requireView().findViewById<TextView>(R.id.btn_action)) { dismiss() }
    }

    override fun getLayoutId(): Int = R.layout.dialog_try_again
}
