package com.belsanex.task.ui.gameplay.dialog.reward

import android.app.Activity
import android.view.View
import com.belsanex.ad.AdManager
import com.belsanex.task.R
import com.belsanex.task.api.RewardRequest
import com.belsanex.task.logic.gameplay.reward.GamePlayRewardController
import com.belsanex.task.ui.gameplay.dialog.BaseGamePlayDialog

/**
 * The coins of the played rounds (reward factor × play mode), claimed plainly or with a rewarded
 * ad for the ad-watch task's coins on top. Watching claims the play reward at once and shows the
 * ad; the ad's result goes to a [GamePlayRewardController] kept on the page's daily logic.
 */
class AdRewardDialog(private val activity: Activity) : BaseGamePlayDialog(activity) {

    override fun createView(): View {
        val coins = coinsPerCoin * playCoins
        val v = buildView(context.getString(R.string.game_play_reward_title, coins), context.getString(R.string.game_play_watch_content),
            context.getString(R.string.game_play_watch_button), context.getString(R.string.game_play_claim_button))
        mTopActionBtn.setOnClickListener { watchAd() }
        v.findViewById<View>(R.id.dialog_game_play_second_btn).setOnClickListener { manager?.claimDailyReward() }
        return v
    }

    private fun watchAd() {
        val logic = manager ?: return
        val daily = logic.dailyGameLogic
        val controller = GamePlayRewardController()
        daily?.rewardController = controller
        controller.dailyLogic = daily
        controller.adTaskItem = logic.currentTask
        controller.taskItem = logic.limitTask
        controller.multiplier = playCoins
        controller.onRewardGranted = daily?.onDismiss
        controller.claimRequesting = true
        RewardRequest.create(logic.currentTask?.task_id,
            GamePlayRewardController.DailyRewardCallback(controller, activity, daily)).sendRequest()
        AdManager.getInstance().showRewardAd(activity, "game_page_task_watch_reward",
            GamePlayRewardController.AdResultHandler(controller, logic.limitTask, activity, daily), null)
    }
}
