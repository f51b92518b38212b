/*
 * Handles the server's answer to a reward claim made after a watched ad. A successful answer shows
 * a gift dialog with the coin count, runs the caller's finish hook and logs an analytics event.
 * Any other outcome shows a retry toast. The callback holds its owning helper so it can clear the
 * helper's loading flag however the request ends.
 */
package com.belsanex.task.logic.gameplay

import android.app.Activity
import com.belsanex.analytics.AnalyticsClient
import com.belsanex.base.util.ToastUtil
import com.belsanex.task.R
import com.belsanex.task.TaskManager
import com.belsanex.task.api.RewardResponse
import com.belsanex.task.logic.gameplay.reward.GamePlayRewardRequester
import com.belsanex.task.ui.dialog.gift.GiftDialog
import com.ixnobex.feature.network.okhttp.BaseRequest.ResponseCallback

class GamePlayAdHelper {

    internal var rewardClaimer: GamePlayRewardRequester? = null
    internal var loading = false

    class WatchRewardCallback(
        private val helper: GamePlayAdHelper,
        private val activity: Activity?,
        private val coin: Int,
        private val onFinish: (() -> Unit)?
    ) : ResponseCallback<RewardResponse> {

        override fun onResponseSuccess(response: RewardResponse?, tag: Any?, flag: Boolean) {
            helper.loading = false
            if (response?.isSuccess() == true) {
                if (activity != null) {
                    val giftDialog = GiftDialog(activity)
                    // With coin = 50 the dialog reads "+50".
                    giftDialog.giftNum.text = "+$coin"
                    giftDialog.showDialog()
                }
                onFinish?.invoke()

                AnalyticsClient.getInstance()
                    .track("gc_limit_game", "time", System.currentTimeMillis(), "coin", coin)
            } else {
                showErrorToast(activity)
            }
            // Runs for every answer that arrives, successful or not, so the earn-money state is
            // reloaded. A transport failure goes to onResponseFailure and skips this refresh.
            TaskManager.getEarnMoneyStateHolder().refresh(true)
        }

        override fun onResponseFailure(error: Exception?, tag: Any?) {
            helper.loading = false
            showErrorToast(activity)
        }
    }

    companion object {

        fun showErrorToast(activity: Activity?) {
            ToastUtil.showToast(activity, R.string.viad_reward_failed_retry)
        }
    }
}
