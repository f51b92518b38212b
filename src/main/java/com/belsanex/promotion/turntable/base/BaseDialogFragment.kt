/*
 * Gives each spin-wheel dialog the same lifecycle: onCreateView inflates the subclass's layout
 * without attaching it, then onViewCreated calls initView so it can find views in that layout.
 * show(fm) tags the fragment with the class's simple name, so each dialog class gets its own tag.
 */
package com.belsanex.promotion.turntable.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

/** Base of the spin wheel's dialogs: inflates [getLayoutId], then [initView] sets it up. */
abstract class BaseDialogFragment : DialogFragment() {

    abstract fun getLayoutId(): Int

    abstract fun initView(savedInstanceState: Bundle?)

    fun getTAG(): String = javaClass.simpleName

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(getLayoutId(), container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView(savedInstanceState)
    }

    fun show(fm: FragmentManager) {
        show(fm, getTAG())
    }
}
