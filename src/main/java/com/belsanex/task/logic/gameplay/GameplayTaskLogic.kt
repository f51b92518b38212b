/*
 * Drives the in-game task flow for two kinds of task, chosen by the current task's act value: a
 * limited game task that pays out after a watched reward, and a daily game task that picks among
 * reach-limit, share, ad and controller dialogs. One shared instance holds the current, share and
 * limit tasks, along with tracking fields for each page. fetchTaskInfo reloads a task from the
 * server and writes it back into whichever of the three slots has the same id. handlePlayClick,
 * setRewardCallback, shareGame and claimDailyReward read those slots and create on first use the
 * helper objects they hand work to. Play clicks are ignored while a task info request is in
 * flight.
 */
package com.belsanex.task.logic.gameplay

import android.app.Activity
import com.belsanex.ad.AdManager
import com.belsanex.analytics.AnalyticsClient
import com.belsanex.analytics.report.Analytics
import com.belsanex.base.RunTime
import com.belsanex.base.logic.ShareHelper
import com.belsanex.base.service.MainManager
import com.belsanex.base.util.JsonUtil
import com.belsanex.base.util.Logger
import com.belsanex.base.util.Logger.LogTag
import com.belsanex.base.util.ShareTrackHelper.ShareParams
import com.belsanex.base.util.ToastUtil
import com.belsanex.network.base.ParamsBuilder
import com.belsanex.task.R
import com.belsanex.task.TaskManager
import com.belsanex.task.api.RewardRequest
import com.belsanex.task.api.TaskInfoRequest
import com.belsanex.task.api.TaskInfoResponse
import com.belsanex.task.logic.gameplay.reward.GamePlayRewardRequester
import com.belsanex.task.logic.gameplay.reward.RewardErrorHelper
import com.belsanex.task.logic.gameplay.reward.ShareRewardLogic
import com.belsanex.task.model.ActionInfo
import com.belsanex.task.model.TaskItem
import com.belsanex.task.ui.gameplay.dialog.BaseGamePlayDialog
import com.belsanex.task.ui.gameplay.dialog.ConfirmDialog
import com.belsanex.task.ui.gameplay.dialog.reward.AdRewardDialog
import com.belsanex.task.ui.gameplay.dialog.reward.ReachLimitDialog
import com.belsanex.task.ui.gameplay.dialog.reward.ShareRewardDialog
import com.belsanex.task.util.TaskParamsHelper
import com.ixnobex.feature.base.publish.ImplProvider
import com.ixnobex.feature.network.okhttp.HttpClientFactory
import com.ixnobex.feature.network.okhttp.HttpRequest
import com.ixnobex.feature.network.okhttp.callback.ResponseCallback
import com.ixnobex.library.base.util.NetworkUtil
import com.tencent.bugly.crashreport.CrashReport

/**
 * Shown code creates its instance only in SingletonHolder and reaches it through getInstance.
 */
class GameplayTaskLogic {

    /**
     * The act of this task picks the play-click branch. It is replaced by setTaskItem, or by
     * fetchTaskInfo when the response id matches. Volatile, so a write on one thread is seen by
     * readers on others.
     */
    @Volatile
    var currentTask: TaskItem? = null
    /**
     * The action JSON of this task supplies the share text and share targets in shareGame.
     */
    @Volatile
    var shareTask: TaskItem? = null
    /**
     * Read in the daily flow: once its rece_count reaches its target, play clicks go to the dialog
     * controller instead of the ad dialog.
     */
    @Volatile
    var limitTask: TaskItem? = null
    /**
     * Created on first use by handlePlayClick or setRewardCallback for the limited game. Its
     * loading flag and claimer block duplicate reward requests.
     */
    var limitLogic: GamePlayAdHelper? = null
    /**
     * Built with whichever activity is passed when it is first needed; later calls reuse it as
     * long as it is non-null.
     */
    var dailyGameLogic: GamePlayDailyLogic? = null
    /**
     * Invoked when a refreshed current task counts as complete under isTaskComplete.
     */
    var completeCallback: (() -> Unit)? = null
    /** The game page's helpers (set by BrowserSimpleActivity while a game is open). */
    var playHelper: GamePlayHelper? = null
    /** Told when the current task's state was loaded again (the coin ball redraws its coins). */
    var taskCallback: (() -> Unit)? = null
    /** Cleared with the game page; nothing in the tree sets it. */
    var stateListener: (() -> Unit)? = null

    /**
     * Backing value for from; never null.
     */
    var fromSource: String = ""
    /**
     * Setting null stores an empty string, so reads never return null.
     */
    var from: String?
        get() = fromSource
        set(value) { fromSource = value ?: "" }
    /**
     * These tracking fields are copied into the share parameters and the share click event in
     * shareGame.
     */
    var pageId: String? = ""
    var resourceId: String? = ""
    var resourceName: String? = ""
    var moduleId: Int? = 0
    var moduleName: String? = ""
    var moduleLoc: Int? = 0
    var whereat: String? = ""

    /**
     * Drops all three task slots, while the helpers and callbacks stay in place for reuse.
     */
    fun clearTasks() {
        currentTask = null
        shareTask = null
        limitTask = null
    }

    /**
     * Returns false in every case.
     */
    fun checkDialogState(): Boolean {
        return false
    }

    /**
     * mode is both the orientation stored on the daily helper and the switch between flows: above
     * zero means claim, zero or below means show the guide or share dialog. Checks run in order:
     * network, then a pending task info request, then the limited or daily branch. Any other act
     * does nothing.
     */
    fun handlePlayClick(
        mode: Int,
        activity: Activity?,
        stop: () -> Unit,
        dialogDismissListener: (() -> Unit)?,
        taskId: String?,
        taskAct: String?) {
        if (!NetworkUtil.isNetworkAvailable(activity)) {
            ToastUtil.show(activity, R.string.no_net_states_tips)
            return
        }
        // Clicks are ignored while fetchTaskInfo is waiting, so no decision is made on a task that
        // is about to be replaced.
        if (requesting) {
            return
        }
        if (currentTask?.act == "gc_limit_game") {
            if (limitLogic == null) limitLogic = GamePlayAdHelper()
            limitLogic?.let { helper ->
                val task = currentTask
                AnalyticsClient.getInstance().track("gc_limit_game_click")
                // every reward of the task has already been received
                if (getInstance().isRewardReceived()) {
                    ToastUtil.show(activity, R.string.reach_the_limit)
                    return
                }
                if (mode > 0) {
                    stop.invoke()
                    // Both flags stop a second request while a reward is loading or being claimed.
                    // loading is set before sending, so a quick repeat click is dropped.
                    if (!helper.loading && helper.rewardClaimer?.requesting != true) {
                        helper.loading = true
                        RewardRequest.create(task?.task_id, GamePlayAdHelper.WatchRewardCallback(helper, activity, mode, dialogDismissListener)).sendRequest()
                    }
                } else {
                    // Without an activity the guide dialog is skipped silently.
                    if (activity != null) {
                        val dialog = ConfirmDialog(activity)
                        dialog.setButtonText(R.string.dialog_confirm_button)
                        dialog.show()
                        AnalyticsClient.getInstance().track("page_show", "page_name", "game_coin_guide")
                    }
                }
            }
            return
        }

        if (currentTask?.act == "gc_daily_game") {
            if (dailyGameLogic == null) dailyGameLogic = GamePlayDailyLogic(activity)
            try {
                dailyGameLogic?.let { daily ->
                    val curTask = currentTask
                    val limitTask = limitTask
                    // Returns without stopping the game while a claim is in progress.
                    if (daily.rewardClaimer?.requesting == true) return
                    // Stored on the helper before any dialog appears; claimDailyReward later reads
                    // the orientation and dismiss listener back from it.
                    daily.taskId = taskId
                    daily.taskAct = taskAct
                    daily.screenOrientation = mode
                    daily.onDismiss = dialogDismissListener
                    stop.invoke()
                    if (getInstance().isRewardReceived()) {
                        // The limit dialog shows quota times target, e.g. quota 10 and target 5
                        // give 50. If the conversion throws, the value stays 0 and the error is
                        // reported.
                        var reward: Long = 0
                        val quota = curTask?.reward_info?.quota
                        val target = curTask?.target
                        if (quota != null && target != null) {
                            try {
                                reward = quota.toLong() * target.toLong()
                            } catch (e: Exception) {
                                Logger.error(e)
                                CrashReport.postCatchedException(e)
                            }
                        }
                        val controller = daily.dialogController
                        if (controller != null) {
                            val orientation = GamePlayDailyLogic.orientationOf(activity)
                            if (activity != null) {
                                // The layout mode goes through a static setter on the dialog base
                                // class before construction, because it is not a constructor
                                // argument.
                                BaseGamePlayDialog.setLayoutMode(orientation)
                                val dialog = ReachLimitDialog(activity)
                                controller.dialog = dialog
                                dialog.manager = this
                                dialog.setRewardValue(reward)
                                dialog.show()
                                Analytics.log("over")
                            }
                        }
                        return
                    }

                    // For a mode of zero or less, the share dialog is offered instead of a claim.
                    if (mode <= 0) {
                        val controller = daily.dialogController
                        if (controller != null) {
                            val orientation = GamePlayDailyLogic.orientationOf(activity)
                            if (activity != null) {
                                BaseGamePlayDialog.setLayoutMode(orientation)
                                val dialog = ShareRewardDialog(activity)
                                controller.dialog = dialog
                                dialog.manager = this
                                dialog.show()
                                Analytics.log("keep_play")
                            }
                        }
                        return
                    }

                    if (mode > 0) {
                        var targetCount: Int? = null
                        val target = limitTask?.target
                        // With target 3 and rece_count 3 the limit is reached, so the ad dialog is
                        // skipped and the controller shows its dialog with the quota factor.
                        if (limitTask != null && target != null) {
                            targetCount = target.toInt()
                        }
                        val receCount = limitTask?.rece_count
                        if (targetCount != null && receCount != null && targetCount <= receCount) {
                            var factor: Int? = null
                            val quota = curTask?.reward_info?.quota
                            if (quota != null) factor = quota.toInt()
                            // A missing quota gives a factor of 1.
                            if (factor == null) factor = 1
                            val controller = daily.dialogController
                            if (controller != null) {
                                controller.showDialog(activity, this, GamePlayDailyLogic.orientationOf(activity), mode, factor)
                            }
                            return
                        }

                        val quota = curTask?.reward_info?.quota
                        var factor: Int? = null
                        if (quota != null) factor = quota.toInt()
                        if (factor == null) factor = 1
                        // The ad dialog is used only when this ad slot is enabled. Otherwise the
                        // orientation is prepared and the controller dialog is shown directly.
                        if (AdManager.getInstance().isEnabled("game_page_task_watch_reward")) {
                            val controller = daily.dialogController
                            if (controller != null) {
                                val orientation = GamePlayDailyLogic.orientationOf(activity)
                                val rewardFactor = factor
                                if (activity != null) {
                                    BaseGamePlayDialog.setLayoutMode(orientation)
                                    // Like the layout mode, the play mode and reward factor are
                                    // handed over through static setters before the dialog is
                                    // constructed.
                                    BaseGamePlayDialog.setPlayMode(mode)
                                    BaseGamePlayDialog.setRewardFactor(rewardFactor)
                                    val ad = AdRewardDialog(activity)
                                    controller.dialog = ad
                                    ad.manager = this
                                    ad.show()
                                    Analytics.log("coin_x2")
                                }
                            }
                        } else {
                            GamePlayDailyLogic.prepareOrientation(activity)
                            val controller = daily.dialogController
                            if (controller != null) {
                                controller.showDialog(activity, this, GamePlayDailyLogic.orientationOf(activity), mode, factor)
                            }
                        }
                        // Tracked at the end of the claim path whichever dialog was chosen, even
                        // when no controller existed to show one.
                        AnalyticsClient.getInstance().track("gc_task_click", "task", "daily_play_game_floating")
                    }
                }
            } catch (e: Exception) {
                // Any exception in the daily flow is reported to the crash reporter and otherwise
                // swallowed.
                CrashReport.postCatchedException(e)
            }
        }
    }

    /**
     * Routes the claim to the requester of the helper that matches the current act, creating the
     * helper and requester on first use. For any other act, callBk is never called.
     */
    fun setRewardCallback(activity: Activity?, callBk: (Boolean) -> Unit) {
        if (currentTask?.act == "gc_limit_game") {
            if (limitLogic == null) limitLogic = GamePlayAdHelper()
            limitLogic?.let { helper ->
                if (helper.rewardClaimer == null) {
                    helper.rewardClaimer = GamePlayRewardRequester()
                }
                helper.rewardClaimer?.requestReward(currentTask, callBk)
            }
        } else if (currentTask?.act == "gc_daily_game") {
            if (dailyGameLogic == null) dailyGameLogic = GamePlayDailyLogic(activity)
            dailyGameLogic?.let { daily ->
                if (daily.rewardClaimer == null) {
                    daily.rewardClaimer = GamePlayRewardRequester()
                }
                daily.rewardClaimer?.requestReward(currentTask, callBk)
            }
        }
    }

    /**
     * 0 when there is no current task or its count is null.
     */
    fun getUnReceiveCount(): Int {
        return currentTask?.un_receive_count ?: 0
    }

    /** Played rounds whose coins wait on the ball: the current task's unclaimed count. */
    fun getFinishedCount(): Int = getUnReceiveCount()

    /**
     * Compares act_count with target when both exist, e.g. act_count 4 and target 5 give false.
     * Otherwise it falls back to is_done being 1.
     */
    fun isTaskComplete(): Boolean {
        if (currentTask == null) return false
        var target: Int? = null
        val actCount = currentTask?.act_count
        val taskTarget = currentTask?.target
        if (taskTarget != null) {
            target = taskTarget.toInt()
        }
        if (actCount != null && target != null) {
            return actCount >= target
        }
        return currentTask != null && currentTask!!.is_done == 1
    }
    
    /**
     * Same rule with rece_count and the isReceive flag. handlePlayClick uses it to tell whether
     * every reward of the task was taken.
     */
    private fun isRewardReceived(): Boolean {
        if (currentTask == null) return false
        var target: Int? = null
        val actCount = currentTask?.rece_count
        val taskTarget = currentTask?.target
        if (taskTarget != null) {
            target = taskTarget.toInt()
        }
        if (actCount != null && target != null) {
            return actCount >= target
        }
        return currentTask != null && currentTask!!.isReceive
    }

    /**
     * Replaces the current task without reloading it; the next play click reads the new act.
     */
    fun setTaskItem(task: TaskItem?) {
        Logger.log(logger, "set task item.")
        this.currentTask = task
    }

    /**
     * Shares the game using the share task's action JSON and the current activity, and returns
     * silently when there is no activity.
     */
    fun shareGame() {
        val mainManager = ImplProvider.getImpl(MainManager::class.java)
        val activity = mainManager.currentActivity() ?: return
        if (dailyGameLogic == null) dailyGameLogic = GamePlayDailyLogic(activity)
        dailyGameLogic?.let { daily ->
            val curTask = shareTask
            val fromSource = fromSource
            val moduleId = moduleId
            val moduleName = moduleName
            val moduleLoc = moduleLoc
            val resourceId = resourceId
            val resourceName = resourceName
            val whereat = whereat
            val pageId = pageId
            if (daily.rewardDialog == null) {
                daily.rewardDialog = ShareRewardLogic()
            }
            daily.rewardDialog?.also {
                // The share id is the act stored by the last daily play click, so it is null
                // before any such click.
                val shareId = daily.taskAct
                AnalyticsClient.getInstance().track("gc_task_click", "task", "share_game_floating")
                val taskInfo = TaskManager.getInstance().getUserTaskInfo()
                val inviteCode = taskInfo?.code
                // Only the first share_list entry is used; its publisher fields and the invite
                // code go into ShareParams.
                val bonus = JsonUtil.fromJson(curTask?.action, ActionInfo::class.java)
                val shareInfo = bonus?.share_list?.firstOrNull()
                var shareText: String?
                shareText = shareInfo?.share_text
                // When the action JSON yields no object, a generic invite text is used instead.
                if (bonus == null) {
                    Logger.warn(LogTag("ShareRewardLogic"), "share game . share info is null.")
                    shareText = activity.getString(R.string.invite_friends)
                }
                // Puts the game name into the placeholder, e.g. "Try xxxx now" with resourceName
                // Snake becomes "Try Snake now".
                if (!shareText.isNullOrEmpty() && !resourceName.isNullOrEmpty()) {
                    shareText = shareText.replace("xxxx", resourceName)
                }

                val params = ShareParams(
                    shareInfo?.share_pub,
                    shareInfo?.share_subpub,
                    inviteCode)

                ShareHelper.share(
                    activity,
                    params,
                    shareText,
                    shareId,
                    8210,
                    "gc_game_share",
                    mapOf<String, String?>(
                        "from" to fromSource,
                        "module_id" to moduleId?.toString(),
                        "module_name" to moduleName,
                        "module_loc" to moduleLoc?.toString(),
                        "resource_id" to resourceId,
                        "resource_name" to resourceName,
                        "whereat" to whereat,
                        "pageId" to pageId
                    ))
            }
        }

        // Sent whenever an activity was found, independent of the share block above.
        AnalyticsClient.getInstance().track("gc_game_share_click",
            "from", fromSource,
            "module_id", moduleId,
            "module_name", moduleName,
            "module_loc", moduleLoc?.toString(),
            "resource_id", resourceId,
            "resource_name", resourceName,
            "whereat", whereat,
            "pageId", pageId
        )
    }

    /**
     * Starts the daily reward claim for the current task and passes the result to
     * RewardClaimCallback, together with the orientation and dismiss listener saved by the last
     * play click.
     */
    fun claimDailyReward() {
        val mainManager = ImplProvider.getImpl(MainManager::class.java)
        val activity = mainManager.currentActivity() ?: return
        if (dailyGameLogic == null) dailyGameLogic = GamePlayDailyLogic(activity)
        dailyGameLogic?.let { daily ->
            val curTask = currentTask
            if (daily.rewardHelper == null) {
                daily.rewardHelper = RewardErrorHelper()
            }
            daily.rewardHelper?.also { h ->
                val orientation = daily.screenOrientation
                val dismissListener = daily.onDismiss
                val taskId = curTask?.task_id
                // No request is sent without a task id or while a claim is loading.
                if (taskId.isNullOrEmpty() || h.loading) {
                    return@also
                }
                h.loading = true
                // curTask is non-null here, because a non-empty task id was read from it.
                RewardRequest.create(taskId, RewardErrorHelper.RewardClaimCallback(h, activity, daily, curTask!!, orientation, dismissListener)).sendRequest()
            }
        }

        // Tracked even when the claim was skipped above, but not when no activity exists.
        AnalyticsClient.getInstance().track("gc_daily_game_click")
    }

    /**
     * Read by handlePlayClick to ignore clicks while a task info request is pending.
     */
    private var requesting: Boolean = false

    fun fetchTaskInfo(taskId: String?) {
        if (taskId.isNullOrEmpty()) return
        // Set before sending; both callbacks clear it.
        requesting = true
        val callback: ResponseCallback<TaskInfoResponse?> = object : ResponseCallback<TaskInfoResponse?> {
            override fun onResponseSuccess(response: TaskInfoResponse?, tag: Any?, cache: Boolean) {
                requesting = false
                // An unsuccessful or empty response is dropped without changing any slot.
                if (response != null && response.isSuccess() && response.data != null) {
                    val taskItem = response.data ?: return
                    val id = taskItem.task_id
                    // The id is matched against the current, share and limit slots in that order,
                    // so a task held in more than one slot refreshes only the first match.
                    if (id == currentTask?.task_id) {
                        currentTask = response.data ?: return
                        // Completion is checked on the fresh data, so completeCallback runs before
                        // taskCallback.
                        if (isTaskComplete()) {
                            completeCallback?.invoke()
                        }
                        taskCallback?.invoke()
                    } else if (id == shareTask?.task_id) {
                        shareTask = response.data ?: return
                    } else if (id == limitTask?.task_id) {
                        limitTask = response.data ?: return
                    }
                }
            }

            override fun onResponseFailure(error: Exception, tag: Any?) {
                Logger.error(error)
                requesting = false
            }
        }

        val builder = HttpRequest.Builder<TaskInfoResponse>()
        // Debug builds use a separate server; both builds use the same path.
        if (RunTime.isDebug) {
            builder.baseUrl = "http://203.0.113.10:7212/"
            builder.path = "task/info"
        } else {
            builder.baseUrl = "https://api.gamecenter.example/vapi/nemo_activity/"
            builder.path = "task/info"
        }

        builder.callback = callback
        // Base parameters, the task id and the common task parameters are merged into one map
        // before it goes on the builder.
        val params = ParamsBuilder.buildBaseParams()
        params["task_id"] = taskId
        TaskParamsHelper.appendCommonParams(params)
        builder.params = params
        builder.method = 2

        builder.client = HttpClientFactory.getClient()
        val request = TaskInfoRequest(builder, "task/info")
        request.sendRequest()
    }

    companion object {
        /**
         * Tag used by the logging in setTaskItem.
         */
        val logger: LogTag = LogTag("Play5MinLogic")

        /**
         * Returns the single instance held by SingletonHolder. A Kotlin object is created once, on
         * first access.
         */
        @JvmStatic
        fun getInstance(): GameplayTaskLogic {
            return SingletonHolder.instance
        }
    }

    private object SingletonHolder {
        val instance: GameplayTaskLogic = GameplayTaskLogic()
    }

    /**
     * Delegates to the daily helper and does nothing if that helper was never created.
     */
    fun dismissDialog() {
        val daily = dailyGameLogic
        daily?.dismiss()
    }

}
