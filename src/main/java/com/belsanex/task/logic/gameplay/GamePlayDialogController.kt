/*
 * Shows the no-ad reward dialog for a gameplay task and keeps it so a later dismiss can close it.
 * The three display modes are written to GamePlayDialog's shared fields before the dialog is
 * built, and then the show is logged.
 */
package com.belsanex.task.logic.gameplay

import android.content.Context
import com.belsanex.analytics.report.Analytics
import com.belsanex.task.ui.gameplay.dialog.GamePlayDialog
import com.belsanex.task.ui.dialog.gameplay.dialog.GamePlayRewardNoAdDialog

class GamePlayDialogController {

    internal var dialog: GamePlayDialog? = null

    fun showDialog(
        context: Context?,
        taskLogic: GameplayTaskLogic?,
        layoutMode: Int,
        textSizeMode: Int,
        buttonMode: Int
    ) {
        // Without a context nothing changes: the modes, the stored dialog and analytics stay as
        // they were.
        if (context == null) {
            return
        }
        GamePlayDialog.layoutMode = layoutMode
        GamePlayDialog.textSizeMode = textSizeMode
        GamePlayDialog.buttonMode = buttonMode
        val dialog = GamePlayRewardNoAdDialog(context)
        dialog.gamePlayTaskEarnMoneyLogic = taskLogic
        this.dialog = dialog
        dialog.showDialog()
        Analytics.logRewardDialogShow("coin")
    }

    fun dismiss() {
        dialog?.closeDialog()
    }
}
