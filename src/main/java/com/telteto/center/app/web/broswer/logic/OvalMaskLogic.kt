package com.telteto.center.app.web.broswer.logic

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.TextView
import com.telteto.center.app.R
import com.telteto.center.app.web.BrowserSimpleActivity

/**
 * The one-time guide over the gold-coin ball: a dim mask with a tip beside the ball and a pulsing
 * hand. A tap on the mask hides it (and records it as shown).
 */
class OvalMaskLogic(private val activity: Activity, private val stub: ViewStub?) {

    var mMaskLayout: View? = null
    var mContentLayout: View? = null
    var mAnimIv: View? = null
    var mIsShowing = false
    var mAnimListener: Animator.AnimatorListener? = null

    fun show(act: String?) {
        if (mMaskLayout == null) {
            val mask = stub?.inflate() ?: return
            mMaskLayout = mask
            mContentLayout = mask.findViewById(R.id.oval_mask_content_ll)
            mAnimIv = mask.findViewById(R.id.oval_mask_anim_iv)
            mask.setOnClickListener { (activity as? BrowserSimpleActivity)?.hideOvalMask() }
        }
        val tip = if (act == "gc_daily_game") R.string.oval_mask_daily_tip else R.string.oval_mask_limit_tip
        mMaskLayout?.findViewById<TextView>(R.id.oval_mask_tip_tv)?.setText(tip)
        mMaskLayout?.visibility = View.VISIBLE
        mIsShowing = true
        mContentLayout?.post(RelayoutRunnable(this))
        mAnimListener = object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                if (mIsShowing) {
                    pulse()
                }
            }
        }
        pulse()
    }

    private fun pulse() {
        val iv = mAnimIv ?: return
        iv.scaleX = 1f
        iv.scaleY = 1f
        iv.animate().scaleX(1.2f).scaleY(1.2f).setDuration(600).setListener(mAnimListener).start()
    }

    /** Puts the tip just below the ball, wherever the ball is after layout or rotation. */
    class RelayoutRunnable(private val logic: OvalMaskLogic) : Runnable {
        override fun run() {
            val content = logic.mContentLayout ?: return
            val ball = logic.activity.findViewById<View>(R.id.main_task_progress_bar) ?: return
            val params = content.layoutParams as? ViewGroup.MarginLayoutParams ?: return
            params.topMargin = ball.bottom
            content.layoutParams = params
        }
    }
}
