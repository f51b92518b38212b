/*
 * A one-button dialog whose title can be set before or after its view exists. setTitleResId stores
 * the id while the view is missing, and initView applies it once the layout is ready.
 */
package com.belsanex.promotion.turntable.dialog

import com.belsanex.promotion.R
import android.os.Bundle
import android.widget.TextView

import com.belsanex.promotion.turntable.util.ViewClickHelper
import com.belsanex.promotion.turntable.base.BaseDialogFragment

class SimpleDialog : BaseDialogFragment() {

    /**
     * A null value means no title was requested, so the layout's own title text stays.
     */
    private var mTitleResId: Int? = null

    override fun initView(savedInstanceState: Bundle?) {
        ViewClickHelper.setClickListener(requireView().findViewById<TextView>(R.id.btn_action)) { dismiss() }
        mTitleResId?.let {
            setTitleResId(it)
        }
    }

    fun setTitleResId(res: Int) {
        // The view is null before creation, so this check also routes early calls to storage.
        if (view?.findViewById<TextView>(R.id.tv_title) == null) {
            // View not created yet; the title is applied in initView
            this.mTitleResId = res
        } else {
            view?.findViewById<TextView>(R.id.tv_title)?.setText(res)
        }
    }

    override fun getLayoutId(): Int = R.layout.dialog_ad_simple
}
