package com.belsanex.task.logic.gameplay

import android.app.Activity
import com.belsanex.task.logic.gameplay.reward.ShareRewardLogic

/**
 * The in-game task helpers of one game page (BrowserSimpleActivity): the daily-game logic, the
 * reward logic and the share-reward logic, released with the page.
 */
class GamePlayHelper(activity: Activity?) {

    var dailyLogic: GamePlayDailyLogic? = activity?.let { GamePlayDailyLogic(it) }
    var rewardLogic: ShareRewardLogic? = ShareRewardLogic()
    var shareRewardLogic: ShareRewardLogic? = null

    /** The share reward of this page was answered; the daily dialog goes away on success. */
    internal fun onShareRewarded(success: Boolean) {
        if (success) dailyLogic?.hideRewardDialog()
    }
}
