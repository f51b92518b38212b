package com.belsanex.task.ui.gameplay.dialog.reward

import android.app.Activity
import android.view.View
import com.belsanex.task.R
import com.belsanex.task.ui.gameplay.dialog.BaseGamePlayDialog

/** No coins on the ball yet: keep playing, or share the game for the share task's coins. */
class ShareRewardDialog(activity: Activity) : BaseGamePlayDialog(activity) {

    override fun createView(): View {
        val v = buildView(context.getString(R.string.game_play_keep_title), context.getString(R.string.game_play_share_content),
            context.getString(R.string.game_play_share_button))
        mTopActionBtn.setOnClickListener {
            closeDialog()
            manager?.shareGame()
        }
        return v
    }
}
