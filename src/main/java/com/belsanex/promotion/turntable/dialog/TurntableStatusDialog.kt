/*
 * A reusable status dialog built from resource ids. A value of 0 hides the icon, title, content or
 * left button. initView applies the stored ids when the view is created, so callers such as
 * showNetError must fill the fields before calling show. The right button runs actionCallback and
 * then dismisses. The dialog also closes itself in onStop, and onDismiss hands control back
 * through dismissCallback.
 */
package com.belsanex.promotion.turntable.dialog

import com.belsanex.promotion.R
import android.content.DialogInterface
import android.os.Build
import android.os.Bundle
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.core.view.isVisible
import androidx.fragment.app.FragmentManager

import com.belsanex.promotion.turntable.util.ViewClickHelper
import com.belsanex.promotion.turntable.base.BaseDialogFragment
import com.ixnobex.library.base.util.ScreenUtil

class TurntableStatusDialog : BaseDialogFragment() {

    /**
     * For iconRes, titleRes, contentRes and leftActionRes, 0 means the matching view is hidden.
     */
    private var iconRes: Int = 0
    private var titleRes: Int = 0
    private var contentRes: Int = 0
    private var leftActionRes: Int = 0
    /**
     * The right button is always shown, and its label defaults to try_again.
     */
    private var rightActionRes: Int = R.string.try_again
    private var actionCallback: (() -> Unit)? = null
    private var dismissCallback: (() -> Unit)? = null

    override fun initView(savedInstanceState: Bundle?) {
        iconRes.let {
            if (it == 0) requireView().findViewById<AppCompatImageView>(R.id.img_icon).isVisible = false
            else requireView().findViewById<AppCompatImageView>(R.id.img_icon).setImageResource(it)
        }
        titleRes.let {
            if (it == 0) requireView().findViewById<TextView>(R.id.tv_title).isVisible = false
            else requireView().findViewById<TextView>(R.id.tv_title).text = getString(it)
        }
        contentRes.let {
            if (it == 0) requireView().findViewById<TextView>(R.id.tv_content).isVisible = false
            else requireView().findViewById<TextView>(R.id.tv_content).text = getString(it)
        }
        leftActionRes.let {
            if (it == 0) {
                requireView().findViewById<TextView>(R.id.btn_action_left).isVisible = false
                (requireView().findViewById<TextView>(R.id.btn_action_right).layoutParams as ViewGroup.MarginLayoutParams).apply {
                    // marginStart exists only from API 17, so leftMargin is set as well for every
                    // version.
                    if (Build.VERSION.SDK_INT >= 17) marginStart = ScreenUtil.dpToPx(requireContext(), 32f)
                    leftMargin = ScreenUtil.dpToPx(requireContext(), 32f)
                }
            } else {
                requireView().findViewById<TextView>(R.id.btn_action_left).text = getString(it)
                ViewClickHelper.setClickListener(requireView().findViewById<TextView>(R.id.btn_action_left)) {
                    // The AllowingStateLoss variant avoids an exception if the host state was
                    // already saved.
                    dismissAllowingStateLoss()
                }
            }
        }
        rightActionRes.let {
            requireView().findViewById<TextView>(R.id.btn_action_right).text = getString(it)
        }
        ViewClickHelper.setClickListener(requireView().findViewById<AppCompatImageView>(R.id.btn_close)) { dismiss() }
        // The callback runs before dismissal, while the fragment is still attached.
        ViewClickHelper.setClickListener(requireView().findViewById<TextView>(R.id.btn_action_right)) {
            actionCallback?.invoke()
            dismissAllowingStateLoss()
        }
    }

    override fun onStop() {
        // Closing on stop means the dialog does not come back when the host returns.
        // AllowingStateLoss is used because state may already be saved at this point.
        dismissAllowingStateLoss()
        super.onStop()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Runs for every dismissal path, including the close icon, both buttons and onStop.
        dismissCallback?.invoke()
    }

    /**
     * Sets the net-error icon, title and content, leaving the left button hidden and the right
     * button at its default text; the right button runs [retry].
     */
    fun showNetError(fragmentManager: FragmentManager, retry: (() -> Unit)? = null) {
        // Set before show so initView picks these values up, while leftActionRes stays 0 and hides
        // the left button.
        actionCallback = retry
        iconRes = R.drawable.turntable_net_error_icon
        titleRes = R.string.spin_fail_net_error
        contentRes = R.string.spin_fail_net_error_des

        show(fragmentManager, getTAG())
    }

    override fun getLayoutId() = R.layout.dialog_turntable_status
}
