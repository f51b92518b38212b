/*
 * Binds a task row with an animated icon. updateInfo fills the text, progress and button views
 * from a TaskItem, then routes clicks on the row, submit button or finished-button area to
 * onClick. Animation follows the attach state of the icon view: a listener sets isAttachedToWindow
 * and calls handleAnim, which ends running animators and builds and starts new ones only while
 * attached. The listener, handleAnim and onClick all read mItem, so updateInfo must set it first.
 */
package com.belsanex.task.adapter.task

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView

import com.belsanex.analytics.AnalyticsClient
import com.belsanex.base.util.ClickGuard
import com.belsanex.task.R
import com.belsanex.task.logic.TaskViewBinder
import com.belsanex.task.logic.action.LotteryTask
import com.belsanex.task.logic.action.SlotTask
import com.belsanex.task.model.TaskItem
import com.belsanex.task.widget.SegmentedBar

class TaskAnimVH(itemView: View, val mContext: Context?) : RecyclerView.ViewHolder(itemView),
    View.OnClickListener {

    /**
     * Each view is looked up once and may be null if the inflated layout lacks that id, so every
     * use goes through a safe call or null check.
     */
    private val mItemIconIv: ImageView? = itemView.findViewById(R.id.task_item_icon_iv)
    private val mItemIconBgIv: ImageView? = itemView.findViewById(R.id.task_item_icon_bg_iv)
    private val mItemIconOutIv: ImageView? = itemView.findViewById(R.id.task_item_icon_out_iv)
    private val mMainLayout: View? = itemView.findViewById(R.id.task_layout)
    private val mItemNameTv: TextView? = itemView.findViewById(R.id.task_item_title_tv)
    private val mItemRewardTv: TextView? = itemView.findViewById(R.id.task_item_reward_tv)
    private val mItemSrcIm: ImageView? = itemView.findViewById(R.id.task_item_src_im)
    private val mSubmitBtn: AppCompatTextView? = itemView.findViewById(R.id.comp_transmit_submit_tv)
    private val mProgressBar: SegmentedBar? = itemView.findViewById(R.id.task_item_progress_pb)
    private val mContextTv: TextView? = itemView.findViewById(R.id.task_item_tips_tv)
    private val mFinishedBtnLl: LinearLayout? = itemView.findViewById(R.id.task_finished_btn_ll)

    private var mItem: TaskItem? = null
    private var mIconAnim: AnimatorSet? = null
    private var mIconBgAnim: AnimatorSet? = null
    /**
     * Starts false and changes only through mAttachListener, which is registered on mItemIconIv;
     * if that view is null, no animation ever starts.
     */
    private var isAttachedToWindow = false
    private val mAttachListener = object : View.OnAttachStateChangeListener {
        // The flag is cleared before handleAnim runs, so on detach it only ends the animators and
        // builds none.
        override fun onViewDetachedFromWindow(v: View) {
            isAttachedToWindow = false
            handleAnim(mItem)
        }

        override fun onViewAttachedToWindow(v: View) {
            isAttachedToWindow = true
            handleAnim(mItem)
        }
    }

    fun updateInfo(item: TaskItem?) {
        mItem = item

        mItemNameTv?.text = item?.name

        if (!item?.desc.isNullOrEmpty()) {
            mContextTv?.visibility = View.VISIBLE
            mContextTv?.text = item?.desc
        } else {
            mContextTv?.visibility = View.GONE
        }

        // The progress bar shows only for a positive target, e.g. target "5" with act_count 2
        // calls setMaxAndProgress(5, 2, true), while target "8" passes false as the third
        // argument.
        if (!item?.target.isNullOrEmpty() && item != null) {
            val segCount = item.target!!.toInt()
            if (segCount > 0) {
                mProgressBar?.setMaxAndProgress(segCount, item.act_count, segCount <= 6)
                mProgressBar?.visibility = View.VISIBLE
            } else {
                mProgressBar?.visibility = View.GONE
            }
        } else {
            mProgressBar?.visibility = View.GONE
        }

        TaskViewBinder.bindReward(item, mItemRewardTv)
        TaskViewBinder.bindIcon(mItem, mItemSrcIm)
        TaskViewBinder.bindButton(item, mContext, mSubmitBtn, mFinishedBtnLl)

        // Listeners are set before updateStatus; handleAnim here starts animations only if the
        // icon view is already attached, otherwise the attach callback starts them later.
        setListener()
        updateStatus(item)
    }

    private fun updateStatus(item: TaskItem?) {
        handleAnim(item)
    }

    private fun setListener() {
        // Removing before adding keeps one registration when the recycled holder is bound again.
        mItemIconIv?.removeOnAttachStateChangeListener(mAttachListener)
        mItemIconIv?.addOnAttachStateChangeListener(mAttachListener)

        mMainLayout?.setOnClickListener(this)
        mSubmitBtn?.setOnClickListener(this)
        mFinishedBtnLl?.setOnClickListener(this)
    }

    /**
     * Both animators are ended before the attach check, so a detach stops them; acts other than
     * the two below get no new animators or icons.
     */
    private fun handleAnim(item: TaskItem?) {
        stopIconAnim()
        stopIconBgAnim()
        if (!isAttachedToWindow) {
            return
        }
        when (item?.act) {
            "gc_slot" -> {
                mItemIconIv?.setImageResource(R.drawable.ic_task_vegas_machine)
                mItemIconBgIv?.setImageResource(R.drawable.ic_task_extra_reward)
                mIconAnim = if (mItemIconIv == null) null
                else {
                    // A repeatCount of -1 repeats endlessly and REVERSE swings the scale from 1 to
                    // 1.1 and back, a pulse; the set's 600 ms duration applies to each half-swing
                    // of both scale animators, which play together.
                    val scaleXAnimator = ObjectAnimator.ofFloat(mItemIconIv, "scaleX", 1f, 1.1f).apply {
                        repeatCount = -1
                        repeatMode = ValueAnimator.REVERSE
                    }
                    val scaleYAnimator = ObjectAnimator.ofFloat(mItemIconIv, "scaleY", 1f, 1.1f).apply {
                        repeatCount = -1
                        repeatMode = ValueAnimator.REVERSE
                    }
                    AnimatorSet().apply {
                        play(scaleYAnimator).with(scaleXAnimator)
                        duration = 600
                    }
                }
                mIconBgAnim = if (mItemIconBgIv == null) null
                else {
                    // The linear interpolator keeps the speed constant, so the background turns
                    // once every 6000 ms, from 0 to 359 degrees and then from 0 again.
                    val rotationAnim = ObjectAnimator.ofFloat(mItemIconBgIv, "rotation", 0f, 359f).apply {
                        repeatCount = -1
                        interpolator = LinearInterpolator()
                    }
                    AnimatorSet().apply {
                        play(rotationAnim)
                        duration = 6000
                    }
                }
            }

            "gc_lottery_spin" -> {
                mItemIconIv?.setImageResource(R.drawable.ic_task_gift)
                mItemIconBgIv?.setImageResource(R.drawable.ic_task_event)
                mItemIconOutIv?.setImageResource(R.drawable.ic_task_firework)
                // Same pulse as the slot case; only the drawables differ, and this case also sets
                // the outer image.
                mIconAnim = if (mItemIconIv == null) null
                else {
                    val scaleXAnimator = ObjectAnimator.ofFloat(mItemIconIv, "scaleX", 1f, 1.1f).apply {
                        repeatCount = -1
                        repeatMode = ValueAnimator.REVERSE
                    }
                    val scaleYAnimator = ObjectAnimator.ofFloat(mItemIconIv, "scaleY", 1f, 1.1f).apply {
                        repeatCount = -1
                        repeatMode = ValueAnimator.REVERSE
                    }
                    AnimatorSet().apply {
                        play(scaleYAnimator).with(scaleXAnimator)
                        duration = 600
                    }
                }
                mIconBgAnim = if (mItemIconBgIv == null) null
                else {
                    val rotationAnim = ObjectAnimator.ofFloat(mItemIconBgIv, "rotation", 0f, 359f).apply {
                        repeatCount = -1
                        interpolator = LinearInterpolator()
                    }
                    AnimatorSet().apply {
                        play(rotationAnim)
                        // This spin is three times faster than the slot one: one turn per 2000 ms.
                        duration = 2000
                    }
                }
            }
        }
        startIconAnim()
        startIconBgAnim()
    }

    private fun stopIconAnim() {
        // Only a running set is ended and dropped; a set that is built but not started is kept.
        if (mIconAnim?.isRunning == true) {
            mIconAnim?.end()
            mIconAnim = null
        }
    }

    private fun stopIconBgAnim() {
        if (mIconBgAnim?.isRunning == true) {
            mIconBgAnim?.end()
            mIconBgAnim = null
            // The background view is hidden only when a running spin is ended; startIconBgAnim
            // shows it again.
            mItemIconBgIv?.visibility = View.INVISIBLE
        }
    }

    private fun startIconAnim() {
        if (mItemIconIv == null) return
        if (mIconAnim?.isRunning == true) return
        mIconAnim?.start()
    }

    private fun startIconBgAnim() {
        if (mItemIconBgIv == null) return
        if (mIconBgAnim?.isRunning == true) return
        mItemIconBgIv.visibility = View.VISIBLE
        mIconBgAnim?.start()
    }

    override fun onClick(v: View) {
        // Clicks flagged by ClickGuard.isFastClick are dropped; otherwise the action depends only
        // on mItem.act, not on which view was tapped, and other acts do nothing.
        if (ClickGuard.isFastClick()) return
        when (mItem?.act) {
            "gc_lottery_spin" -> LotteryTask.handleClick()
            "gc_slot" -> {
                SlotTask.handleClick()
                AnalyticsClient.getInstance().track("gc_daily_play_slot_click")
            }
        }
    }
}
