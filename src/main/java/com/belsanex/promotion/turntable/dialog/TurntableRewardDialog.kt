/*
 * Shows a spin reward with an SVGA animation, an optional credits line and an optional
 * description. The show overload stores the description and dismiss callback before the fragment
 * is shown, so initView can read them when the view is built. Texts fade in after 500 ms. Rewards
 * of 30 or more credits also trigger a delayed haptic pulse and a particle burst. onDismiss stops
 * the animation and then runs the stored callback.
 */
package com.belsanex.promotion.turntable.dialog

import com.belsanex.promotion.R
import android.content.DialogInterface
import android.graphics.Rect
import android.os.Bundle
import android.view.HapticFeedbackConstants
import android.widget.TextView

import androidx.core.view.animation.PathInterpolatorCompat
import androidx.core.view.isVisible
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.lifecycleScope

import com.belsanex.promotion.turntable.util.ViewClickHelper
import com.belsanex.promotion.turntable.base.BaseDialogFragment
import com.belsanex.promotion.turntable.widget.ParticleView
import com.belsanex.promotion.turntable.widget.SVGAnimationView

import kotlinx.coroutines.delay

/**
 * -1, the default, means no reward and closes the dialog at once. 0 shows the dialog without a
 * credits line, and 30 or more adds the effects.
 */
class TurntableRewardDialog(private var credits: Int = -1) :
    BaseDialogFragment() {

    /**
     * 0 keeps the description view in its layout state.
     */
    private var describeRes = 0
    /**
     * When null, the default box animation is used and the particle delay is 500 ms instead of
     * 300.
     */
    private var sourceName: String? = null
    private var dismissCallback: (() -> Unit)? = null

    override fun initView(savedInstanceState: Bundle?) {
        if (credits < 0) {
            dismiss()
            return
        }
        // For example, credits 0 hides the label, while 50 shows it formatted through win_credits.
        requireView().findViewById<TextView>(R.id.credits_value).isVisible = credits > 0
        if (credits > 0) {
            requireView().findViewById<TextView>(R.id.credits_value).text = getString(R.string.win_credits, "$credits")
            // Animates to full opacity and translationY 0 after 500 ms, so the layout's starting
            // alpha and offset define where the fade begins. The four control points give a cubic
            // Bézier ease curve.
            requireView().findViewById<TextView>(R.id.credits_value).animate().alpha(1f).translationY(0f)
                .setStartDelay(500)
                .setInterpolator(PathInterpolatorCompat.create(0.25f, 0.1f, 0.25f, 1f)).start()
        }
        val source = sourceName ?: "reward_box.svga".apply { showAd() }
        SVGAnimationView.setSource(requireView().findViewById(R.id.svgaView), source)
        if (describeRes != 0) {
            requireView().findViewById<TextView>(R.id.describe_text).isVisible = true
            requireView().findViewById<TextView>(R.id.describe_text).text = getString(describeRes)
            requireView().findViewById<TextView>(R.id.describe_text).animate()
                .setStartDelay(500)
                .alpha(1f).start()
        }
        requireView().findViewById<TextView>(R.id.btn_action).animate()
            .setStartDelay(500)
            .alpha(1f).start()
        ViewClickHelper.setClickListener(requireView().findViewById<TextView>(R.id.btn_action)) {
            dismiss()
        }
        // Larger rewards get haptic feedback and a particle burst over the reward box
        if (credits >= 30) {
            // launchWhenResumed suspends the block while the fragment is not resumed, and
            // lifecycleScope cancels it when the lifecycle is destroyed.
            lifecycleScope.launchWhenResumed {
                delay(if (sourceName == null) 500 else 300)
                requireView().findViewById<ParticleView>(R.id.particleView)
                    .performHapticFeedback(HapticFeedbackConstants.LONG_PRESS, HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING)
                val rect = Rect()
                requireView().findViewById<SVGAnimationView>(R.id.svgaView)?.getGlobalVisibleRect(rect)
                requireView().findViewById<ParticleView>(R.id.particleView)?.let {
                    // The burst starts at the particle view's horizontal centre and a third of the
                    // way down the animation's visible rect. For example, top 200 and height 300
                    // give 300.
                    val top = rect.top + rect.height().div(3f)
                    // Skipping while the animator runs keeps an active burst from restarting.
                    if (!it.animator.isRunning) {
                        it.emit(it.width / 2f, top)
                        it.animator.start()
                    }
                }
            }
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        requireView().findViewById<SVGAnimationView>(R.id.svgaView)?.stop()
        dismissCallback?.invoke()
    }

    fun show(fm: FragmentManager, desRes: Int = 0, callback: (() -> Unit)? = null) {
        describeRes = desRes
        dismissCallback = callback
        // Calls the DialogFragment show with the tag from getTAG after both fields are stored.
        show(fm, getTAG())
    }

    private fun showAd() {
    }

    override fun getLayoutId(): Int = R.layout.dialog_turntable_reward
}
