/*
 * A RecyclerView view holder that draws one task row: name, description, icon, divider, progress
 * bar, submit or finished button, and reward text and icon. It also sets click handlers that pass
 * the task to TaskClickHandler. setInfo binds a TaskItem. For the acts gc_special_game and
 * gc_daily_play_game it parses an appId from the task's action JSON, preloads it and fetches the
 * GameItem. getGameItemInfo then reruns setUiInfo with that item and loads its icon. Download-done
 * and install notifications can arrive before the GameItem exists, so their values are stored and
 * replayed once the item is delivered.
 */
package com.belsanex.task.adapter.task

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.belsanex.analytics.EventReporter
import com.belsanex.base.ImageLoader
import com.belsanex.base.event.GameStateEvent
import com.belsanex.base.util.ClickGuard
import com.belsanex.base.util.JsonUtil
import com.belsanex.base.util.Logger
import com.belsanex.base.util.NewPreferencesUtils
import com.belsanex.login.GameUserMgr
import com.belsanex.task.R
import com.belsanex.task.logic.TaskClickHandler
import com.belsanex.task.logic.TaskViewBinder
import com.belsanex.task.logic.gametask.TaskForGameItemLogic
import com.belsanex.task.model.ActionForGameInfo
import com.belsanex.task.model.TaskItem
import com.belsanex.task.widget.SegmentedBar
import com.ixnobex.feature.download.core.model.DownloadTask
import com.ixnobex.feature.base.publish.ImplProvider
import com.telteto.center.app.model.GameItem

class TaskItemVH(
    itemView: View,
    val mContext: Context?,
    private val mTaskListAdapter: TaskListAdapter
) : RecyclerView.ViewHolder(itemView) {
    /**
     * The last bound task. Click handlers and the notify methods read it after binding, so they
     * act on whatever task this holder shows now.
     */
    private var mInfo: TaskItem? = null
    private val mTaskForGameItemLogic by lazy { TaskForGameItemLogic() }

    /**
     * The appId that was last requested. getGameItemInfo drops any result whose appid differs, so
     * a response for a task this holder no longer shows is ignored.
     */
    private var mAppId: String? = null
    /**
     * Stays null until a fetch result is delivered for the current appId. While it is null,
     * checkGameItemInfo blocks clicks on game tasks.
     */
    private var mGameItem: GameItem? = null
    /**
     * The last values received by notifyDownloadTaskDone and notifyApkInstall. getGameItemInfo
     * replays them once a gc_special_game item arrives.
     */
    private var mLoadDoneSourceId: String? = null
    private var mPkg: String? = null

    private var mNameTx: AppCompatTextView? = null
    private var mImageIv: AppCompatImageView? = null
    private var mProgressBar: SegmentedBar? = null
    private var mSubmitTv: AppCompatTextView? = null
    private var mRewardTv: AppCompatTextView? = null
    private var mRewardIv: AppCompatImageView? = null
    private var mLine: View? = null
    private var mFinishedBtnLl: LinearLayout? = null
    private var mRewardProgressTv: AppCompatTextView? = null
    private var mContentTx : TextView? = null

    /**
     * Views are looked up once per holder. All fields are nullable, so a view missing from the
     * layout is skipped through safe calls.
     */
    init {
        with(itemView) {
            mNameTx = findViewById(R.id.tv_task_item_name)
            mImageIv = findViewById(R.id.iv_task_item_img)
            mProgressBar = findViewById(R.id.pb_task_progress)
            mSubmitTv = findViewById(R.id.tv_bottom_submit)
            mRewardTv = findViewById(R.id.tv_task_item_reward)
            mRewardIv = findViewById(R.id.iv_task_item_reward)
            mLine = findViewById(R.id.v_task_item_line)
            mFinishedBtnLl = findViewById(R.id.ll_finished_btn)
            mContentTx = findViewById(R.id.tv_task_item_content)
            mRewardProgressTv = findViewById(R.id.tv_task_item_reward_progress)
        }
    }

    /**
     * A null info returns at once and leaves the previous binding on screen.
     */
    fun setInfo(info: TaskItem?, needDrawLine: Boolean) {
        if (info == null) {
            return
        }
        this.mInfo = info
        val context = mNameTx?.context
        mNameTx?.text = info.name
        if (info.desc.isNullOrEmpty()) {
            mContentTx?.visibility = View.GONE
        } else {
            mContentTx?.visibility = View.VISIBLE
            mContentTx?.text = info.desc
        }

        // Game tasks load their icon once the game item is known
        if (info.act != "gc_daily_play_game" && info.act != "gc_special_game") {
            ImageLoader.loadImage(context, info.image, mImageIv)
        }


        // INVISIBLE rather than GONE, so the row keeps the divider's space either way.
        mLine?.visibility = if (needDrawLine) View.VISIBLE else View.INVISIBLE
        // A task with no target or no reward quota shows only its name, description, icon and
        // divider. Progress, rewards, click listeners and reporting are skipped.
        if (info.target.isNullOrEmpty() || info.reward_info == null || info.reward_info.quota.isNullOrEmpty()) {
            return
        }
        if (info.act == "gc_special_game") {
            // Registers this holder with the adapter. The notify methods below only act for
            // gc_special_game.
            mTaskListAdapter.addDownloadTaskVh(this)

            // If the action JSON yields no appId, mAppId becomes null and that null is passed to
            // preload and fetch.
            mAppId = JsonUtil.fromJson(info.action, ActionForGameInfo::class.java)?.appId
            mTaskForGameItemLogic.preload(mAppId)

            // The fetched item arrives later through getGameItemInfo, which calls setUiInfo again.
            // The setUiInfo call below first renders with the current mGameItem.
            requestGameItem()

        } else if (info.act == "gc_daily_play_game") {
            mAppId = JsonUtil.fromJson(info.action, ActionForGameInfo::class.java)?.appId
            mTaskForGameItemLogic.preload(mAppId)
            requestGameItem()
        }

        // A non-numeric target makes toInt throw inside setUiInfo. It is caught here, and every
        // step after the failing line is skipped for this pass, including the click listeners.
        try {
            setUiInfo(info)

        } catch (e: NumberFormatException) {}

        with(TaskViewBinder) {
            // Reset to VISIBLE first, because a recycled holder may still carry GONE from a
            // gc_invite_code row.
            mRewardIv?.visibility = View.VISIBLE
            when(info.act) {
                "gc_invite_code" -> mRewardIv?.visibility = View.GONE
                "gc_limit_game" -> mRewardIv?.setImageResource(R.drawable.icon_gems)
                "gc_daily_invite_friends" -> {
                    // Reward type 4 gets the coin icon, matching the coins branch of setUiInfo.
                    if (info.reward_info != null && info.reward_info.type == 4) {
                        mRewardIv?.setImageResource(R.drawable.icon_coins)
                    } else {
                        mRewardIv?.setImageResource(R.drawable.ic_money_foreground)
                    }
                }
                "gc_limit_login", "gc_limit_watch" -> mRewardIv?.setImageDrawable(null)
                else -> barRewardIcon(info, mRewardIv)
            }

            // barRewardIcon above and postBind come from TaskViewBinder through the with receiver.
            postBind(info, itemView)
        }

        report(info)
    }
    // 获取 GameItem info
    private fun requestGameItem() {
        // The callback receives the appid back, and getGameItemInfo uses it to discard stale
        // results.
        mTaskForGameItemLogic.fetch(mAppId, ::getGameItemInfo)
    }


    private fun setUiInfo(taskItem: TaskItem?) {
        if (taskItem == null) {
            return
        }

        // 进度条进度值
        if (taskItem.act == "gc_special_game") {
            // Special-game progress depends on the GameItem, so it is delegated together with that
            // item.
            TaskViewBinder.barProgressBar(mContext, mProgressBar, taskItem, mGameItem)
        } else {
            // Play-game and scratch-card tasks count act_count, while the rest count rece_count.
            // For example, target "5" with a count of 3 gives max 5 and progress 3. The flag is
            // true because 5 <= 6; target "10" would pass false.
            val progress = if (taskItem.act == "gc_daily_play_game" || taskItem.act == "gc_scratch_card") taskItem.act_count else taskItem.rece_count
            val maxProgress = taskItem.target.toInt()
            mProgressBar?.setMaxAndProgress(maxProgress, progress, maxProgress <= 6)
        }
        // 提交按钮样式
        TaskViewBinder.barSubmit(taskItem, mContext, mSubmitTv, mFinishedBtnLl, mGameItem)

        // 底部奖励类型及数值
        val receCount = taskItem.rece_count
        // Parses target again for the reward progress. A null target leaves totalNum null, so
        // finishNum becomes 0.
        var totalNum: Int? = 0
        try {
            totalNum = taskItem.target?.toInt()
        } catch (e: NumberFormatException) {
            Logger.e(TaskViewBinder.TAG, "totalNum error")
        }
        val finishNum = totalNum ?: 0
        val receiveQuota = taskItem.receive_quota
        val totalQuota = taskItem.total_quota
        when (taskItem.act) {
            "gc_invite_code" -> {
                mRewardTv?.text = ""
                mRewardProgressTv?.text = ""
            }
            "gc_limit_game" -> {
                mRewardTv?.text = taskItem.target
                // For example, rece_count 2 and target "5" fill the progress string with "2" and
                // "5".
                mRewardProgressTv?.text = mContext?.getString(R.string.task_reward_progress, receCount.toString(), finishNum.toString())
            }
            "gc_daily_play_game" -> TaskViewBinder.barRewardText(taskItem, mRewardTv)
            "gc_limit_login", "gc_limit_watch" -> {
                mRewardTv?.text = ""
                mRewardProgressTv?.text = mContext?.getString(R.string.task_reward_progress, receCount.toString(), finishNum.toString())
            }
            else -> {
                if (taskItem.reward_info?.type == 4) {
                    // gc_new_phone shows reward_info.quota; other coin tasks show total_quota.
                    if (taskItem.act == "gc_new_phone") {
                        TaskViewBinder.setRewardText(mRewardTv, R.string.task_reward_coins, taskItem.reward_info?.quota)
                    } else {
                        TaskViewBinder.setRewardText(mRewardTv, R.string.task_reward_coins, totalQuota)
                    }
                    TaskViewBinder.setRewardTextColor(mRewardTv, R.color.task_reward_coins)
                } else {
                    TaskViewBinder.setRewardText(mRewardTv, R.string.task_reward_cash, totalQuota)
                    TaskViewBinder.setRewardTextColor(mRewardTv, R.color.task_reward_cash)
                }
                // The progress text for these tasks uses quotas rather than counts.
                mRewardProgressTv?.text = mContext?.getString(R.string.task_reward_progress, receiveQuota, totalQuota)
            }
        }

        // Derived by comparing the submit text that barSubmit just set with the finish string. The
        // value is captured by the listeners below at bind time, so later text changes from
        // notifyApkInstall do not change it.
        val isFinish = mSubmitTv?.text == mSubmitTv?.context?.getString(R.string.task_submit_finish)

        // 如果可以提交, 点击按钮提交任务
        mSubmitTv?.setOnClickListener {
            if (!ClickGuard.isFrequentClick()) {
                // If a game task has no GameItem yet, the click starts a new fetch and is consumed
                // without reaching TaskClickHandler.
                if (checkGameItemInfo()) return@setOnClickListener
                TaskClickHandler.getInstance().handleClick(taskItem, mContext, false, isFinish, mGameItem)
            }
        }
        mFinishedBtnLl?.setOnClickListener {
            if (!ClickGuard.isFrequentClick()) {
                if (checkGameItemInfo()) return@setOnClickListener
                // The true flag marks the finished-button path, unlike the submit button's false.
                TaskClickHandler.getInstance().handleClick(taskItem, mContext, true, isFinish, mGameItem)
            }
        }

        // A row tap mirrors whichever button is visible, preferring submit. If neither button is
        // visible, the tap does nothing.
        itemView.setOnClickListener {
            if (!ClickGuard.isFrequentClick()) {
                if (mSubmitTv != null && mSubmitTv?.visibility == View.VISIBLE) {
                    if (checkGameItemInfo()) return@setOnClickListener
                    TaskClickHandler.getInstance().handleClick(taskItem, mContext, false, isFinish, mGameItem)
                    return@setOnClickListener
                }
                if (mFinishedBtnLl != null && mFinishedBtnLl?.visibility == View.VISIBLE) {
                    if (checkGameItemInfo()) return@setOnClickListener
                    TaskClickHandler.getInstance().handleClick(taskItem, mContext, true, isFinish, mGameItem)
                    return@setOnClickListener
                }
            }
        }
    }

    /**
     * Returns true when the click must be blocked: a game task whose GameItem is still missing. As
     * a side effect it requests the item again.
     */
    private fun checkGameItemInfo(): Boolean {
        if (mInfo?.act == "gc_special_game" || mInfo?.act == "gc_daily_play_game") {
            if (mGameItem == null) {
                requestGameItem()
                return true
            }
        }
        return false
    }


    /**
     * Only the two game acts store the item. For any other act the result is ignored even when the
     * appid matches.
     */
    private fun getGameItemInfo(appid: String?, item: GameItem?) {
        if (appid != mAppId) {
            return
        }
        if (mInfo?.act == "gc_daily_play_game") {
            mGameItem = item
            setUiInfo(mInfo)
            TaskViewBinder.loadGameIcon(mContext, item?.iconUrl, mImageIv)
        } else if (mInfo?.act == "gc_special_game") {
            mGameItem = item
            setUiInfo(mInfo)
            // Replays the stored download-done and install events, which may have arrived before
            // the GameItem existed.
            if (mLoadDoneSourceId != null) {
                notifyDownloadTaskDone(mLoadDoneSourceId!!)
            }
            if (mPkg != null) {
                notifyApkInstall(mPkg!!)
            }
            TaskViewBinder.loadGameIcon(mContext, item?.iconUrl, mImageIv)
        }
    }

    /**
     * The sourceId is stored before the check, so an event arriving before the GameItem can be
     * replayed later. It matches only when it equals the item's gameId.
     */
    fun notifyDownloadTaskDone(sourceId: String) {
        mLoadDoneSourceId = sourceId
        if (mInfo != null && mGameItem != null && sourceId == mGameItem!!.gameId) {
            if (mInfo?.act == "gc_special_game") {
                TaskViewBinder.barProgressBar(mContext, mProgressBar, mInfo!!, mGameItem)
                TaskViewBinder.barSubmit(mInfo, mContext, mSubmitTv, mFinishedBtnLl, mGameItem)
            }
        }
    }

    /**
     * Refreshes only the progress bar. Unlike the other notify methods, it stores nothing, so a
     * change that arrives before the GameItem is not replayed.
     */
    fun notifyDownloadTaskChange(taskEntity: DownloadTask) {
        if (mInfo != null && taskEntity.sourceId == mGameItem?.gameId && mInfo?.act == "gc_special_game") {
            TaskViewBinder.barProgressBar(mContext, mProgressBar, mInfo!!, mGameItem)
        }
    }

    /**
     * The package is stored for replay. When it matches the GameItem's packageName, the submit
     * text is replaced directly without going through barSubmit.
     */
    fun notifyApkInstall(pkg: String) {
        mPkg = pkg
        if (mGameItem != null && mGameItem!!.packageName == pkg && mInfo?.act == "gc_special_game") {
            mSubmitTv?.text = mContext?.getText(R.string.play_reward_finish)
        }
    }

    private fun report(item: TaskItem?) {
        // Only gc_invite_code reports anything. A null item returns at once.
        when (item?.act ?: return) {
            "gc_invite_code" -> {
                val user = GameUserMgr.getInstance().currentUser
                val uid = user?.userId
                // Report the invite code input only once per user
                val shown = if (!uid.isNullOrEmpty()) {
                    NewPreferencesUtils.getBoolean("input_invite_code_task_show_$uid", false)
                } else {
                    false
                }
                if (!shown) {
                    EventReporter.send("input_show", null)
                    if (!uid.isNullOrEmpty()) {
                        NewPreferencesUtils.putBoolean("input_invite_code_task_show_$uid", true)
                    }
                }
            }
        }
    }
}
