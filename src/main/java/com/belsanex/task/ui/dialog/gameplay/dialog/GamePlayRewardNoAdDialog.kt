package com.belsanex.task.ui.dialog.gameplay.dialog

import android.content.Context
import android.view.View
import com.belsanex.task.R
import com.belsanex.task.logic.gameplay.GameplayTaskLogic
import com.belsanex.task.ui.gameplay.dialog.GamePlayDialog
import com.belsanex.task.ui.gameplay.dialog.gamePlayView

/**
 * The coins of the played rounds without an ad: the coin count (text-size mode, as the dialog
 * controller passes it) times the reward factor (button mode); the button claims them.
 */
class GamePlayRewardNoAdDialog(context: Context) : GamePlayDialog(context) {

    var gamePlayTaskEarnMoneyLogic: GameplayTaskLogic? = null

    override fun createView(): View {
        val coins = textSizeMode * buttonMode
        val v = gamePlayView(this, context.getString(R.string.game_play_reward_title, coins), null,
            context.getString(R.string.game_play_claim_button), null)
        mTopActionBtn.setOnClickListener { gamePlayTaskEarnMoneyLogic?.claimDailyReward() }
        return v
    }
}
