/*
 * Shows one treasure-box task row whose data always comes from the shared TreasureBoxLogic
 * instance, not from the adapter. updateInfo fills the texts, image and progress bar, installs the
 * listeners, then calls updateStatus. updateStatus picks exactly one of three states (countdown,
 * ready button, finished) or hides them all, and the countdown's end callback calls it again.
 * handleAnim runs at the end of each state change and on every attach or detach of the icon. It
 * pulses the icon and spins its background only while the row is attached and the ready button is
 * visible.
 */
package com.belsanex.task.adapter.task

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.belsanex.base.ImageLoader
import com.belsanex.base.util.Logger
import com.belsanex.base.widget.countdown.CountdownView
import com.belsanex.task.R
import com.belsanex.task.logic.TaskViewBinder
import com.belsanex.task.logic.treasurebox.TreasureBoxLogic.Companion.InstanceHolder
import com.belsanex.task.model.TaskItem
import com.belsanex.task.widget.SegmentedBar

class TaskTreasureBoxVH(itemView: View, val mContext: Context?) : RecyclerView.ViewHolder(itemView) {

    companion object {
        private val TAG = Logger.LogTag("TaskTreasureBoxVH")
    }

    private val mItemIconIv: ImageView? = itemView.findViewById(R.id.item_icon_iv)
    private val mItemIconBgIv: ImageView? = itemView.findViewById(R.id.item_icon_bg_iv)
    private val mItemNameTv: TextView? = itemView.findViewById(R.id.item_name_tv)
    private val mItemRewardTv: TextView? = itemView.findViewById(R.id.item_reward_tv)
    private val mCountdownView: CountdownView? = itemView.findViewById(R.id.countdown_view)
    private val mCountdownLayout: View? = itemView.findViewById(R.id.countdown_layout)
    private val mReadyBtn: Button? = itemView.findViewById(R.id.ready_btn)
    private val mFinishView: View? = itemView.findViewById(R.id.finish_layout)
    private val mMainLayout: View? = itemView.findViewById(R.id.main_layout)
    private val mProgressBar: SegmentedBar? = itemView.findViewById(R.id.progress_bar)
    private val mContextTv: TextView? = itemView.findViewById(R.id.context_tv)
    private val mItemSrcIm: ImageView? = itemView.findViewById(R.id.item_src_im)

    private var mItem: TaskItem? = null
    private var mIconAnim: AnimatorSet? = null
    private var mIconBgAnim: ObjectAnimator? = null
    /**
     * Starts false, so no animation runs until the icon view reports its first attach through
     * mAttachListener.
     */
    private var isAttachedToWindow = false
    private val mAttachListener = object : View.OnAttachStateChangeListener {
        override fun onViewDetachedFromWindow(v: View) {
            isAttachedToWindow = false
            handleAnim()
        }

        override fun onViewAttachedToWindow(v: View) {
            isAttachedToWindow = true
            handleAnim()
        }
    }

    /**
     * Once the timer reaches zero, updateStatus recomputes the countdown, which is then at or
     * below zero, so the ready button takes the countdown's place.
     */
    init {
        mCountdownView?.setOnCountdownEndListener(object : CountdownView.OnCountdownEndListener {
            override fun onCountdownEnd() {
                updateStatus(mItem)
            }
        })
    }

    /**
     * Reads the item from the shared logic on every bind, so every row built from this holder
     * shows the same box.
     */
    fun updateInfo() {
        mItem = InstanceHolder.instance().item
        ImageLoader.loadRoundedImagePlaceholder(mContext, mItem?.image, mItemIconIv, R.drawable.icon_placeholder_sq, R.drawable.icon_placeholder_sq, 20)
        mItemNameTv?.setText(mItem?.name)

        TaskViewBinder.bindRewardText(mItem, mItemRewardTv)
        TaskViewBinder.bindSourceImage(mItem, mItemSrcIm)

        if (!mItem?.desc.isNullOrEmpty()) {
            mContextTv?.visibility = View.VISIBLE
            mContextTv?.setText(mItem?.desc)
        } else {
            mContextTv?.visibility = View.GONE
        }

        val target = mItem?.target
        val actCount = mItem?.act_count
        // Without both a target and an action count, the button shows only the ready text and the
        // progress bar keeps its previous values.
        if (target.isNullOrEmpty() || actCount == null) {
            mReadyBtn?.text = mContext?.getString(R.string.task_mrg_turntable_claim_ready)
            setListener(mItem)
            updateStatus(mItem)
        } else {
            // target must parse as an integer here. With act_count 2 and target 5, the bar gets
            // max 5 and progress 2, and the flag is true because 5 <= 6.
            val readyStatus = target.toInt()
            val valueText = mContext?.getString(R.string.task_mrg_treasure_progress, actCount.toString(), readyStatus.toString())
            mProgressBar?.setMaxAndProgress(readyStatus, actCount, readyStatus <= 6)
            mReadyBtn?.text = mContext?.getString(R.string.task_mrg_turntable_claim_ready) + valueText
            setListener(mItem)
            updateStatus(mItem)
        }
    }

    /**
     * The item argument is not read; every value comes from the shared logic's item.
     */
    private fun updateStatus(item: TaskItem?) {
        val treasureBoxLogic = InstanceHolder.instance()

        if (treasureBoxLogic.isEnabled()) {
            // Finished when rece_count has reached target, for example 3 of 3. Below that, for
            // example 2 of 3, the item's isReceive flag decides.
            val isFinish = if (treasureBoxLogic.isEnabled()) {
                val reached = treasureBoxLogic.item!!.rece_count
                val target = treasureBoxLogic.item!!.target!!.toInt()
                if (reached < target) {
                    treasureBoxLogic.item!!.isReceive
                } else {
                    true
                }
            } else {
                true
            }

            if (isFinish) {
                mCountdownLayout?.visibility = View.INVISIBLE
                mReadyBtn?.visibility = View.INVISIBLE
                mFinishView?.visibility = View.VISIBLE
                handleAnim()
                return
            }

            // milliseconds left until the box can be opened, -1 once it is due
            val countdown: Long? = if (treasureBoxLogic.isEnabled()) {
                val countDown = treasureBoxLogic.item?.ext_map?.last_act
                val interval = treasureBoxLogic.item?.ext_map?.act_interval
                if (treasureBoxLogic.localTime == null || treasureBoxLogic.serverTime == null
                        || countDown == null || interval == null) {
                    null
                } else {
                    // last_act, act_interval and serverTime are scaled by 1000, so they are
                    // treated as seconds, while the local clock is in milliseconds. Example: 1000
                    // + 600 - 1300 = 300 s gives 300000 ms. If 5000 ms have passed since
                    // localTime, 295000 ms remain.
                    val countdownTime = countDown + interval - treasureBoxLogic.serverTime!!
                    val currentTime = System.currentTimeMillis()
                    val now = currentTime - treasureBoxLogic.localTime!!
                    // A positive countdownTime can still give a result of zero or less once enough
                    // local time has passed, and that case falls through to the ready state below.
                    if (countdownTime > 0) countdownTime * 1000 - now else -1L
                }
            } else {
                null
            }

            // Missing timing data hides all three views, so the row shows no action at all.
            if (countdown == null) {
                mCountdownLayout?.visibility = View.INVISIBLE
                mReadyBtn?.visibility = View.INVISIBLE
                mFinishView?.visibility = View.INVISIBLE
                handleAnim()
                return
            } else if (countdown > 0) {
                mCountdownLayout?.visibility = View.VISIBLE
                mReadyBtn?.visibility = View.INVISIBLE
                mFinishView?.visibility = View.INVISIBLE
                mCountdownView?.setRemainingTime(countdown)
            } else {
                mCountdownLayout?.visibility = View.INVISIBLE
                mReadyBtn?.visibility = View.VISIBLE
                mFinishView?.visibility = View.INVISIBLE
            }
        } else {
            mCountdownLayout?.visibility = View.INVISIBLE
            mReadyBtn?.visibility = View.INVISIBLE
            mFinishView?.visibility = View.INVISIBLE
        }
        handleAnim()
    }

    /**
     * Removing before adding keeps a rebound holder from registering the attach listener twice.
     * The click handlers capture the item passed at bind time.
     */
    private fun setListener(item: TaskItem?) {
        mItemIconIv?.removeOnAttachStateChangeListener(mAttachListener)
        mItemIconIv?.addOnAttachStateChangeListener(mAttachListener)

        mMainLayout?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // The ready button's visibility is the only gate for claiming, so a tap during a
                // countdown or after finishing does nothing but log.
                if (mReadyBtn?.visibility == View.VISIBLE) {
                    InstanceHolder.instance().claim(item)
                } else {
                    Logger.log(TAG, "treasure box is not ready")
                }
            }
        })

        mReadyBtn?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                if (mReadyBtn?.visibility == View.VISIBLE) {
                    InstanceHolder.instance().claim(item)
                }
            }
        })
    }

    /**
     * This is safe to call repeatedly: the start methods return early while their animation is
     * running, and the stop methods act only on a running one.
     */
    private fun handleAnim() {
        if (isAttachedToWindow) {
            if (mReadyBtn != null && mReadyBtn.getVisibility() == View.VISIBLE) {
                startIconAnim()
                startIconBgAnim()
                return
            }
        }
        stopIconAnim()
        stopIconBgAnim()
    }

    private fun stopIconAnim() {
        var icon = mIconAnim
        // The reference is cleared only when the animation was running, so a finished animator
        // stays in the field until a new one replaces it.
        if (icon != null && icon.isRunning()) {
            icon.end()
            mIconAnim = null
        }
    }

    private fun stopIconBgAnim() {
        var iconBg = mIconBgAnim
        // Hiding the background here means it is visible only while it rotates, because
        // startIconBgAnim shows it again before each run.
        if (iconBg != null && iconBg.isRunning()) {
            iconBg.end()
            mIconBgAnim = null
            if (mItemIconBgIv != null) {
                mItemIconBgIv.setVisibility(View.INVISIBLE)
            }
        }
    }

    private fun startIconAnim() {
        val icon = this.mItemIconIv ?: return
        val iconAnim = this.mIconAnim
        if (iconAnim != null && iconAnim.isRunning()) {
            return
        }
        val animScaleX: ObjectAnimator = ObjectAnimator.ofFloat(icon, "scaleX", 1.0f, 1.1f)
        val animScaleY: ObjectAnimator = ObjectAnimator.ofFloat(icon, "scaleY", 1.0f, 1.1f)
        // A repeat count of -1 means infinite, and mode 2 reverses direction, so the icon scales
        // between 1.0 and 1.1 and back, 600 ms each way.
        animScaleX.setRepeatCount(-1)
        animScaleX.setRepeatMode(2)
        animScaleY.setRepeatCount(-1)
        animScaleY.setRepeatMode(2)
        val anim: AnimatorSet = AnimatorSet()
        // The set is stored before start so that a later stopIconAnim can end it.
        this.mIconAnim = anim
        anim.play(animScaleY).with(animScaleX)
        anim.setDuration(600L)
        anim.start()
    }

    private fun startIconBgAnim() {
        val icon: ImageView = mItemIconBgIv ?: return
        val iconBgAnim = mIconBgAnim
        if (iconBgAnim != null && iconBgAnim.isRunning()) {
            return
        }
        icon.setVisibility(View.VISIBLE)
        // The view rotates at constant speed, one turn every 8 seconds, until stopIconBgAnim ends
        // it.
        val anim = ObjectAnimator.ofFloat(icon, "rotation", 0f, 359f)
        mIconBgAnim = anim
        anim.setDuration(8000L)
        anim.repeatCount = ValueAnimator.INFINITE
        anim.interpolator = LinearInterpolator()
        anim.start()
    }
}
