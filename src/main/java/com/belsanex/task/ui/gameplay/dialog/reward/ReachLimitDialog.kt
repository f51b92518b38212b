package com.belsanex.task.ui.gameplay.dialog.reward

import android.app.Activity
import android.view.View
import android.widget.TextView
import com.belsanex.task.R
import com.belsanex.task.ui.gameplay.dialog.BaseGamePlayDialog

/** The play task's daily limit is reached: the day's total coins, and OK closes. */
class ReachLimitDialog(activity: Activity) : BaseGamePlayDialog(activity) {

    override fun createView(): View {
        val v = buildView(context.getString(R.string.game_play_limit_title), null, context.getString(R.string.dialog_confirm_button))
        mTopActionBtn.setOnClickListener { closeDialog() }
        return v
    }

    /** The coins the play task gave today (quota × target). */
    fun setRewardValue(reward: Long) {
        mDialog.findViewById<TextView>(R.id.dialog_game_play_content).text =
            context.getString(R.string.game_play_limit_content, reward)
    }
}
