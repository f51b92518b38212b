package com.belsanex.task.logic.invite

import android.content.Context
import com.belsanex.task.model.ActionInfo
import com.belsanex.task.model.ShareInfo
import com.belsanex.task.model.TaskItem
import com.google.gson.Gson
import com.ixnobex.library.base.AppContextHolder

/**
 * The invite-friends task ("gc_daily_invite_friends") of the last task list: [config] is the task,
 * its action JSON gives the share text/link ([getShareInfo]). [dismiss] records that the invite
 * reward in an [InviteInfo] was shown, so the same reward is not shown again.
 */
class InviteLogic private constructor() {

    /** Invite counts and rewards of the user. */
    class InviteInfo {
        var count: Int = 0
        var amount: Float = 0f
        var userId: String? = null
        var inviteCount: Int = 0
        var inviteReward: Float = 0f
        var rewardCount: Int = 0
        var rewardCash: Float = 0f
    }

    var config: TaskItem? = null
        private set
    private var shareInfo: ShareInfo? = null

    internal fun setTask(task: TaskItem?) {
        config = task
        shareInfo = try {
            task?.action?.let { Gson().fromJson(it, ActionInfo::class.java) }?.share_list?.firstOrNull()
        } catch (e: Exception) {
            null
        }
    }

    fun getTaskItem(): TaskItem? = config

    fun getShareInfo(): ShareInfo? = shareInfo

    fun shareInfo(): ShareInfo? = shareInfo

    /** The reward count of [info] was shown to its user. */
    fun dismiss(info: InviteInfo?) {
        if (info == null) return
        AppContextHolder.getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
            .putInt(KEY_SHOWN + info.userId, info.rewardCount).apply()
    }

    object InviteLogicHolder {
        object InviteLogicInstance {
            @JvmStatic
            fun getInstance(): InviteLogic = INSTANCE
        }
    }

    companion object {
        private const val PREFS = "task_invite"
        private const val KEY_SHOWN = "reward_shown_"
        private val INSTANCE by lazy { InviteLogic() }

        @JvmStatic
        fun getInstance(): InviteLogic = INSTANCE

        @get:JvmName("instanceValue")
        val instance: InviteLogic
            get() = INSTANCE
    }
}
