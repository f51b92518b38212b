/*
 * Handles the answer to a gameplay task's coin claim. On success it closes the reward dialog,
 * shows the coin dialog, runs the finish hook, dismisses loading and logs the reward. A null or
 * unsuccessful answer shows a retry toast and dismisses loading. The helper's loading flag is
 * cleared on every outcome.
 */
package com.belsanex.task.logic.gameplay.reward

import android.app.Activity
import com.belsanex.analytics.report.Analytics
import com.belsanex.analytics.report.LogHelper
import com.belsanex.base.util.ToastUtil
import com.belsanex.task.R
import com.belsanex.task.TaskManager
import com.belsanex.task.api.RewardResponse
import com.belsanex.task.logic.gameplay.GamePlayDailyLogic
import com.belsanex.task.model.TaskItem
import com.ixnobex.feature.network.okhttp.BaseRequest.ResponseCallback

class RewardErrorHelper {

    var loading = false

    companion object {

        fun showErrorToast(activity: Activity?) {
            ToastUtil.showToast(activity, R.string.viad_reward_failed_retry)
        }
    }

    class RewardClaimCallback(
        private val helper: RewardErrorHelper,
        private val activity: Activity?,
        private val dailyLogic: GamePlayDailyLogic?,
        private val taskItem: TaskItem,
        private val coin: Int,
        private val onFinish: (() -> Unit)?
    ) : ResponseCallback<RewardResponse> {

        override fun onResponseSuccess(response: RewardResponse?, tag: Any?, flag: Boolean) {
            helper.loading = false
            if (response == null) {
                showErrorToast(activity)
                TaskManager.getEarnMoneyStateHolder().dismissLoading()
            } else if (!response.isSuccess()) {
                showErrorToast(activity)
                TaskManager.getEarnMoneyStateHolder().dismissLoading()
            } else {
                dailyLogic?.hideRewardDialog()
                // coin multiplies the task quota; for example, quota "10" and coin 2 show "20".
                val coinCount = taskItem.reward_info?.quota?.toInt()?.times(coin)
                // The coin dialog needs both an activity and the daily logic, but the finish hook,
                // loading dismissal and logging run either way.
                if (activity != null && dailyLogic != null) {
                    GamePlayDailyLogic.showRewardDialog(activity, taskItem, "$coinCount")
                }
                onFinish?.invoke()
                TaskManager.getEarnMoneyStateHolder().dismissLoading()
                Analytics.logReward(coinCount)
                LogHelper.report()
            }
        }

        override fun onResponseFailure(error: Exception?, tag: Any?) {
            // A transport failure shows the toast and clears the flag, without the earn-money
            // dismissLoading call that the other paths make.
            showErrorToast(activity)
            helper.loading = false
        }
    }
}
