package com.belsanex.task.ui.gameplay.dialog

import android.content.Context
import android.view.View
import android.widget.TextView
import com.belsanex.task.R

/**
 * Base of the play-task reward dialogs (limit reached, share, watch an ad). The modes are set on
 * the class before a dialog is built, as for [GamePlayDialog]: the layout mode (1 portrait, 2
 * landscape), the play mode (the coins waiting on the ball) and the reward factor (coins per coin).
 */
abstract class BaseGamePlayDialog(context: Context) : GamePlayDialog(context) {

    companion object {
        var playCoins = 0
        var coinsPerCoin = 1

        @JvmStatic
        fun setLayoutMode(mode: Int) {
            layoutMode = mode
        }

        @JvmStatic
        fun setPlayMode(mode: Int) {
            playCoins = mode
        }

        @JvmStatic
        fun setRewardFactor(factor: Int) {
            coinsPerCoin = factor
        }
    }

    /**
     * The dialog's view (dialog_game_play) with its title, content and button texts; the second
     * button shows only with a text.
     */
    protected fun buildView(title: CharSequence?, content: CharSequence?, button: CharSequence?, second: CharSequence? = null): View =
        gamePlayView(this, title, content, button, second)
}

/** Inflates dialog_game_play for [dialog], fills its texts and lays it out for the layout mode. */
internal fun gamePlayView(dialog: GamePlayDialog, title: CharSequence?, content: CharSequence?, button: CharSequence?, second: CharSequence?): View {
    val v = dialog.mDialog.layoutInflater.inflate(R.layout.dialog_game_play, null)
    dialog.initViews(v)
    dialog.applyRootLayout(v)
    v.findViewById<TextView>(R.id.dialog_game_play_title).text = title
    v.findViewById<TextView>(R.id.dialog_game_play_content).text = content
    v.findViewById<TextView>(R.id.dialog_game_play_top_btn_tv).text = button
    val secondTv = v.findViewById<TextView>(R.id.dialog_game_play_second_btn)
    secondTv.text = second
    secondTv.visibility = if (second.isNullOrEmpty()) View.GONE else View.VISIBLE
    dialog.applyTitleLayout()
    dialog.applyTopButtonLayout()
    dialog.hideTimer()
    return v
}
