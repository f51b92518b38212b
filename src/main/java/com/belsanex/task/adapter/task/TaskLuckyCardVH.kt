/*
 * Shows the lucky-card task row, taking its TaskItem from the shared LuckyCardState rather than
 * from the adapter. updateInfo binds the icon, name, reward, action icon and description, attaches
 * click handlers, then calls updateStatus. When no time remains, updateStatus shows the ready
 * button; otherwise it shows the countdown and a 0–100 progress bar. While the countdown runs, its
 * tick listener recomputes progress each second from the state's total time, and when it ends it
 * sets ticking on the TaskManager state holder.
 */
package com.belsanex.task.adapter.task

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.belsanex.base.ImageLoader
import com.belsanex.base.widget.countdown.CountdownView
import com.belsanex.task.R
import com.belsanex.task.TaskManager
import com.belsanex.task.logic.TaskClickHandler
import com.belsanex.task.logic.TaskViewBinder
import com.belsanex.task.logic.card.LuckyCardState
import com.belsanex.task.model.TaskItem
import com.belsanex.task.widget.SegmentedBar

class TaskLuckyCardVH(itemView: View, val mContext: Context?) : RecyclerView.ViewHolder(itemView) {

    // task line
    private val mItemIconIv: ImageView? = itemView.findViewById(R.id.item_item_iv_icon)
    private val mItemIconBgIv: ImageView? = itemView.findViewById(R.id.item_item_iv_icon_bg)
    private val mItemNameTv: TextView? = itemView.findViewById(R.id.item_item_tv_name)
    private val mItemRewardTv: TextView? = itemView.findViewById(R.id.item_item_tv_reward)
    private val mCountdownView: CountdownView? = itemView.findViewById(R.id.item_lucky_card_countdown)
    private val mCountdownLayout: View? = itemView.findViewById(R.id.item_lucky_card_countdown_container)
    private val mReadyBtn: AppCompatTextView? = itemView.findViewById(R.id.item_lucky_card_btn_ready)
    private val mMainLayout: View? = itemView.findViewById(R.id.lucky_card_content_container)
    private val mProgressBar: SegmentedBar? = itemView.findViewById(R.id.item_item_progress)
    private val mContextTv: TextView? = itemView.findViewById(R.id.item_item_tv_context)
    private val mItemSrcIm: ImageView? = itemView.findViewById(R.id.item_item_tv_action_icon)

    private var mItem: TaskItem? = null

    /**
     * PROGRESS_MAX is the bar's scale; INTERVAL_SEC is the tick interval in milliseconds, one
     * second.
     */
    companion object {
        private const val PROGRESS_MAX = 100
        private const val INTERVAL_SEC = 1000L
    }

    init {
        mCountdownView?.setOnCountdownEndListener(object : CountdownView.OnCountdownEndListener {
            override fun onCountdownEnd() {
                TaskManager.getStateHolder().setTicking(true)
            }

        })

        mCountdownView?.interval = INTERVAL_SEC

        mCountdownView?.setTickListener(object : CountdownView.OnCountdownTickListener {
            // Progress is the elapsed share of totalTime on the 0–100 scale: totalTime 60000 with
            // remainingTime 15000 gives 45000 * 100 / 60000 = 75.
            override fun onTick(remainingTime: Long) {
                val luckyCardState = LuckyCardState.instance()
                val totalTime: Long = luckyCardState.totalTime()
                var progress = (totalTime - remainingTime).toDouble() * PROGRESS_MAX / totalTime
                updateTimeProgress(progress.toInt())
            }
        })

    }

    /**
     * The item comes from LuckyCardState, so every bind shows the state's current card whatever
     * the adapter holds.
     */
    fun updateInfo() {
        val luckyCardState: LuckyCardState = LuckyCardState.instance()
        mItem = luckyCardState.item
        val taskItem = mItem
        ImageLoader.loadRoundedImagePlaceholder(mContext, taskItem?.image, mItemIconIv,
                R.drawable.task_def_item_icon,
                R.drawable.task_def_item_icon, 20)
        mItemNameTv?.text = taskItem?.name

        TaskViewBinder.bindReward(taskItem, mItemRewardTv)

        TaskViewBinder.bindIcon(taskItem, mItemSrcIm)

        // The description row is hidden when the item or its desc is null or empty.
        if (!taskItem?.desc.isNullOrEmpty()) {
            mContextTv?.visibility = View.VISIBLE
            mContextTv?.text = taskItem?.desc
        } else {
            mContextTv?.visibility = View.GONE
        }

        // Listeners are rebound on every bind, so clicks use the item just read.
        setListener(taskItem)

        updateStatus(taskItem)
    }

    private fun updateStatus(item: TaskItem?) {
        val luckyCardState: LuckyCardState = LuckyCardState.instance()
        var progress = 0
        // Only a remaining time of exactly 0 counts as ready: the countdown is hidden,
        // TaskViewBinder binds the button, and the bar is full.
        if (luckyCardState.remainingTime() == 0L) {
            // 倒计时结束, 显示按钮
            mCountdownLayout?.visibility = View.INVISIBLE
            TaskViewBinder.bindButton(item, mContext, mReadyBtn, null)
            progress = 100
        } else {
            //幸运卡准备状态
            mCountdownLayout?.visibility = View.VISIBLE
            // While waiting, the button is hidden and the bar shows elapsed time: totalTime
            // 3600000 with 900000 remaining gives 2700000 * 100 / 3600000 = 75.
            mReadyBtn?.visibility = View.INVISIBLE
            // 更新时间
            mCountdownView?.setTime(luckyCardState.remainingTime())
            // 更新进度条
            val totalTime: Long = luckyCardState.totalTime()
            val i = totalTime - luckyCardState.remainingTime()
            progress = (i.toDouble() * PROGRESS_MAX / totalTime).toInt()
        }
        updateTimeProgress(progress)
    }

    private fun updateTimeProgress(progress: Int) {
        // 更新进度条
        mProgressBar?.setMaxAndProgress(PROGRESS_MAX, progress, false)
    }

    /**
     * The whole row and the ready button both route to TaskClickHandler with the item captured at
     * bind time; rebinding replaces both listeners.
     */
    private fun setListener(item: TaskItem?) {

        mMainLayout?.setOnClickListener {
            TaskClickHandler.instance().handleClick(item, mContext)
        }

        mReadyBtn?.setOnClickListener {
            TaskClickHandler.instance().handleClick(item, mContext)
        }
    }
}
