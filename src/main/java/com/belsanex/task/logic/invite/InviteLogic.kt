package com.belsanex.task.logic.invite

import android.content.Context
import com.belsanex.base.RunTime
import com.belsanex.login.UserManager
import com.belsanex.network.base.BaseResponse
import com.belsanex.network.base.ParamsBuilder
import com.belsanex.task.api.TaskApiRequest
import com.belsanex.task.model.ActionInfo
import com.belsanex.task.model.InviteSimpleRulesConfig
import com.belsanex.task.model.RulesStep
import com.belsanex.task.model.ShareInfo
import com.belsanex.task.model.TaskItem
import com.belsanex.task.util.ParamsSigner
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import com.ixnobex.feature.network.okhttp.HttpClientFactory
import com.ixnobex.feature.network.okhttp.HttpRequest
import com.ixnobex.feature.network.okhttp.callback.ResponseCallback
import com.ixnobex.library.base.AppContextHolder

/**
 * The invite-friends task ("gc_daily_invite_friends") of the last task list: [config] is the task,
 * its action JSON gives the share text/link ([getShareInfo]). [dismiss] records that the invite
 * reward in an [InviteInfo] was shown, so the same reward is not shown again.
 *
 * [loadInviteInfo] loads the user's invite state (invite/info: own code, friends invited, coins
 * earned, page image and rules); rewards of friends not shown yet go to the reward listeners (the
 * earn-money page's popup).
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

    /** The invite/info answer. */
    class InviteInfoResponse : BaseResponse() {
        @SerializedName("data")
        var data: Data? = null

        class Data {
            @SerializedName("code")
            var code: String? = null
            @SerializedName("invite_num")
            var inviteNum: Int = 0
            @SerializedName("amount")
            var amount: Float = 0f
            @SerializedName("invite_reward")
            var inviteReward: Float = 0f
            @SerializedName("reward_count")
            var rewardCount: Int = 0
            @SerializedName("image")
            var image: String? = null
            @SerializedName("rules")
            var rules: InviteSimpleRulesConfig? = null
            @SerializedName("rules_step")
            var rulesStep: RulesStep? = null
        }
    }

    /** The last invite/info answer; null before the first one. */
    var inviteData: InviteInfoResponse.Data? = null
        private set

    private val rewardListeners = ArrayList<(InviteInfo) -> Unit>()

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

    fun addRewardListener(listener: (InviteInfo) -> Unit) {
        if (!rewardListeners.contains(listener)) rewardListeners.add(listener)
    }

    fun removeRewardListener(listener: (InviteInfo) -> Unit) {
        rewardListeners.remove(listener)
    }

    /** Loads the invite state; [done] gets it, or null when the load failed. */
    fun loadInviteInfo(done: ((InviteInfo?) -> Unit)?) {
        val builder = HttpRequest.RequestBuilder<InviteInfoResponse>()
        builder.baseUrl = if (RunTime.isDebug) "http://203.0.113.1:7212/" else "https://api.app.example/vapi/nemo_activity/"
        builder.path = "invite/info"
        builder.params = ParamsSigner.sign(ParamsBuilder.getParams())
        builder.method = HttpRequest.METHOD_POST
        builder.client = HttpClientFactory.getClient()
        builder.callback = object : ResponseCallback<InviteInfoResponse> {
            override fun onResponseSuccess(data: InviteInfoResponse?, request: Any?, fromCache: Boolean) {
                val d = data?.data
                if (data == null || !data.isSuccess || d == null) {
                    done?.invoke(null)
                    return
                }
                inviteData = d
                val info = toInfo(d)
                done?.invoke(info)
                if (info.rewardCash > 0f) {
                    for (l in ArrayList(rewardListeners)) l(info)
                }
            }

            override fun onResponseFailure(e: Exception?, request: Any?) {
                done?.invoke(null)
            }
        }
        TaskApiRequest(builder, "invite/info").sendRequest()
    }

    /** The counts of [d]; the reward of friends whose reward was not shown yet is rewardCash. */
    private fun toInfo(d: InviteInfoResponse.Data): InviteInfo {
        val info = InviteInfo()
        info.userId = UserManager.getInstance().getCurrentUser()?.userId
        info.count = d.inviteNum
        info.amount = d.amount
        info.inviteCount = d.inviteNum
        info.inviteReward = d.inviteReward
        info.rewardCount = d.rewardCount
        val shown = AppContextHolder.getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .getInt(KEY_SHOWN + info.userId, 0)
        info.rewardCash = if (d.rewardCount > shown) (d.rewardCount - shown) * d.inviteReward else 0f
        return info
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
