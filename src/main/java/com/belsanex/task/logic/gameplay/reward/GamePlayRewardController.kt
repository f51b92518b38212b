/*
 * Runs the daily watch-ad reward flow for a game page and decides which coin dialogs to show once
 * every step has settled. When the ad ends, AdResultHandler either sends the watch claim or, if
 * the ad failed, goes straight to dispatchReward. The network callbacks set outcome flags, clear
 * their in-flight flags and then also call dispatchReward. dispatchReward waits until the ad has
 * finished and no request is pending, then picks a dialog from rewardGranted and adWatchDone.
 */
package com.belsanex.task.logic.gameplay.reward

import android.app.Activity
import com.belsanex.ad.AdManager
import com.belsanex.analytics.AnalyticsClient
import com.belsanex.analytics.report.Analytics
import com.belsanex.analytics.report.LogHelper
import com.belsanex.base.util.ToastUtil
import com.belsanex.task.R
import com.belsanex.task.TaskManager
import com.belsanex.task.api.RewardApi
import com.belsanex.task.api.RewardResponse
import com.belsanex.task.api.WatchAdResponse
import com.belsanex.task.logic.gameplay.GamePlayDailyLogic
import com.belsanex.task.model.TaskItem
import com.ixnobex.feature.network.okhttp.BaseRequest.ResponseCallback
import com.ixnobex.library.base.util.thread.TaskRunner

class GamePlayRewardController {

    var dailyLogic: GamePlayDailyLogic? = null
    var adTaskItem: TaskItem? = null
    var taskItem: TaskItem? = null
    /**
     * Scales the ad task's quota into the coins shown and logged. For example, quota "20" with
     * multiplier 3 gives 60.
     */
    var multiplier = 0
    var onRewardGranted: (() -> Unit)? = null

    /**
     * Set once the ad result arrives; dispatchReward does nothing until it is true.
     */
    var adFinished = false
    /**
     * rewardGranted records a successful daily claim and adWatchDone a successful watch claim.
     * Each callback resets its flag to false before setting it, so a failed answer leaves it
     * false.
     */
    var rewardGranted = false

    /**
     * These are in-flight flags: while either is true, dispatchReward waits for that request's
     * callback.
     */
    internal var watchRequesting = false
    var adWatchDone = false
    var claimRequesting = false

    class AdResultHandler(
        private val controller: GamePlayRewardController,
        private val adTaskItem: TaskItem?,
        private val act: Activity,
        private val gamePlayDailyLogic: GamePlayDailyLogic?
    ) : (Boolean) -> Unit {

        override fun invoke(success: Boolean) {
            // Detaches this handler from AdManager before anything else, so a later ad result does
            // not reach this controller.
            AdManager.getInstance().adCallback = null
            controller.adFinished = true
            if (success) {
                val taskId = adTaskItem?.task_id
                // Stops a second watch claim from being sent while one is in flight; the analytics
                // below still fire each time.
                if (!controller.watchRequesting) {
                    controller.watchRequesting = true
                    RewardApi.claim(
                        taskId,
                        "gc_daily_game_watch",
                        "",
                        AdWatchCallback(controller, act, gamePlayDailyLogic)
                    )
                        .sendRequest()
                }
                AnalyticsClient.getInstance().track("gc_daily_game_watch", "time", System.currentTimeMillis())
                AnalyticsClient.getInstance().track("gc_task_suc", "task", "game_watch_ad")
            } else {
                // A failed ad skips the claim, so dispatchReward shows only what the earlier flags
                // already allow.
                ToastUtil.showToast(act, R.string.load_ad_failed)
                dispatchReward(controller, act, gamePlayDailyLogic)
            }
        }
    }

    class AdWatchCallback(
        private val controller: GamePlayRewardController,
        private val activity: Activity?,
        private val dailyLogic: GamePlayDailyLogic?
    ) : ResponseCallback<WatchAdResponse> {

        override fun onResponseSuccess(response: WatchAdResponse?, tag: Any?, flag: Boolean) {
            controller.watchRequesting = false
            // Reset first so that only a successful answer leaves adWatchDone true. Every path
            // ends in dispatchReward so the UI still settles.
            controller.adWatchDone = false
            when {
                response == null -> dispatchReward(controller, activity, dailyLogic)
                !response.isSuccess() -> dispatchReward(controller, activity, dailyLogic)
                else -> {
                    controller.adWatchDone = true
                    dispatchReward(controller, activity, dailyLogic)
                }
            }
        }

        override fun onResponseFailure(error: Exception?, tag: Any?) {
            showErrorToast(activity)
            controller.watchRequesting = false
            controller.adWatchDone = false
            dispatchReward(controller, activity, dailyLogic)
        }
    }

    class DailyRewardCallback(
        private val controller: GamePlayRewardController,
        private val activity: Activity?,
        private val dailyLogic: GamePlayDailyLogic?
    ) : ResponseCallback<RewardResponse> {

        override fun onResponseSuccess(response: RewardResponse?, tag: Any?, flag: Boolean) {
            controller.claimRequesting = false
            controller.rewardGranted = false
            when {
                response == null -> {
                    showErrorToast(activity)
                    dispatchReward(controller, activity, dailyLogic)
                }
                !response.isSuccess() -> {
                    showErrorToast(activity)
                    dispatchReward(controller, activity, dailyLogic)
                }
                else -> {
                    // The hook runs before rewardGranted is set and before dispatchReward shows
                    // any dialog.
                    controller.onRewardGranted?.invoke()
                    controller.rewardGranted = true
                    dispatchReward(controller, activity, dailyLogic)
                    // quota is parsed with toInt, so a non-numeric quota throws here. A missing
                    // quota logs null.
                    val coinCount = controller.adTaskItem?.reward_info?.quota?.toInt()?.times(controller.multiplier)
                    Analytics.logReward(coinCount)
                    LogHelper.report()
                }
            }
        }

        override fun onResponseFailure(error: Exception?, tag: Any?) {
            showErrorToast(activity)
            controller.claimRequesting = false
            controller.rewardGranted = false
            dispatchReward(controller, activity, dailyLogic)
        }
    }

    /**
     * Posted by dispatchReward so that the task reward dialog follows the ad reward dialog after a
     * delay.
     */
    internal class DelayedRewardRunnable(
        private val controller: GamePlayRewardController,
        private val activity: Activity,
        private val dailyLogic: GamePlayDailyLogic?
    ) : Runnable {

        override fun run() {
            controller.showTaskReward(activity, dailyLogic)
        }
    }

    companion object {

        private fun hideLoadingDialog() {
            TaskManager.getEarnMoneyStateHolder().dismissLoading()
        }

        fun showErrorToast(activity: Activity?) {
            ToastUtil.showToast(activity, R.string.viad_reward_failed_retry)
        }

        // Shows the earned rewards once the ad has finished and no request is pending
        fun dispatchReward(
            controller: GamePlayRewardController,
            activity: Activity?,
            dailyLogic: GamePlayDailyLogic?
        ) {
            // Every callback calls this. Only a call made after the ad has ended and with both
            // requests returned gets past these checks.
            if (!controller.adFinished) {
                return
            }
            if (controller.claimRequesting || controller.watchRequesting) {
                return
            }
            // The reward dialog is hidden even when neither flag is set. In that case nothing else
            // is shown, but loading is still dismissed.
            dailyLogic?.hideRewardDialog()
            when {
                // Both claims succeeded: the ad reward dialog shows now and the task reward dialog
                // 4000 ms later. Loading is dismissed at once, whether or not an activity is
                // present.
                controller.rewardGranted && controller.adWatchDone -> {
                    if (activity != null) {
                        controller.showAdReward(activity, dailyLogic)
                        TaskRunner.postDelayed(
                            DelayedRewardRunnable(controller, activity, dailyLogic),
                            4000L
                        )
                    }
                    hideLoadingDialog()
                }

                controller.rewardGranted -> {
                    if (activity != null) {
                        controller.showAdReward(activity, dailyLogic)
                    }
                    hideLoadingDialog()
                }

                // Only the watch claim succeeded, so the task's own quota is shown without the
                // multiplier.
                controller.adWatchDone -> {
                    if (activity != null) {
                        controller.showTaskReward(activity, dailyLogic)
                    }
                    hideLoadingDialog()
                }

                else -> hideLoadingDialog()
            }
        }
    }

    private fun showAdReward(activity: Activity, dailyLogic: GamePlayDailyLogic?) {
        // Without an ad task nothing is shown. dailyLogic is only checked for null; the dialog
        // itself is shown through the companion.
        val item = adTaskItem ?: return
        val coinCount = item.reward_info?.quota?.toInt()?.times(multiplier)
        val rewardText = "$coinCount"
        if (dailyLogic != null) {
            GamePlayDailyLogic.showRewardDialog(activity, adTaskItem!!, rewardText)
        }
    }

    internal fun showTaskReward(activity: Activity, dailyLogic: GamePlayDailyLogic?) {
        val item = taskItem ?: return
        if (dailyLogic == null) {
            return
        }
        val rewardText = item.reward_info?.quota
        GamePlayDailyLogic.showRewardDialog(activity, item, rewardText)
    }
}
