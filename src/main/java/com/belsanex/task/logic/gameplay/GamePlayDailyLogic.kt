/*
 * Ties a game page to its reward flow. Building it starts loading the page's reward ad, and it
 * holds the dialog controller, reward controller and claim helpers the page uses; release cuts
 * those links when the page closes. Its companion works out the dialogs' orientation and shows the
 * coin dialog for a finished task.
 */
package com.belsanex.task.logic.gameplay

import android.app.Activity
import android.content.res.Configuration
import com.belsanex.ad.AdManager
import com.belsanex.task.logic.gameplay.reward.GamePlayRewardController
import com.belsanex.task.logic.gameplay.reward.GamePlayRewardRequester
import com.belsanex.task.logic.gameplay.reward.RewardErrorHelper
import com.belsanex.task.logic.gameplay.reward.ShareRewardLogic
import com.belsanex.task.model.TaskItem
import com.belsanex.task.ui.gameplay.dialog.GamePlayDialog
import com.belsanex.task.widget.GiftCoinDialog

class GamePlayDailyLogic(act: Activity?) {

    internal var taskId: String? = null
    internal var taskAct: String? = null

    var rewardController: GamePlayRewardController? = null
    var dialogController = GamePlayDialogController()
    var rewardDialog: ShareRewardLogic? = null
    var onDismiss: (() -> Unit)? = null

    var screenOrientation = 0
    internal var rewardClaimer: GamePlayRewardRequester? = null
    internal var rewardHelper: RewardErrorHelper? = null

    /**
     * The ad is requested as soon as the logic is constructed; a null activity loads nothing.
     */
    init {
        loadRewardAd(act)
    }

    fun hideRewardDialog() {
        dialogController.dismiss()
    }

    /**
     * Same as hideRewardDialog. Closing is a no-op when the controller has never shown a dialog.
     */
    fun dismiss() = hideRewardDialog()

    /** The game page closed: its dialog goes and the ad result no longer reaches this page. */
    fun release() {
        hideRewardDialog()
        rewardController = null
        onDismiss = null
    }

    companion object {

        /** The dialogs' layout mode for the activity's orientation (1 portrait, 2 landscape). */
        internal fun orientationOf(activity: Activity?): Int = getScreenOrientation(activity)

        /** Lays the next gameplay dialog out for the activity's orientation. */
        internal fun prepareOrientation(activity: Activity?) {
            // layoutMode is a field on the GamePlayDialog type shared by every instance, so this
            // affects any dialog that reads it afterwards.
            GamePlayDialog.layoutMode = orientationOf(activity)
        }

        // Any orientation other than landscape is treated as portrait
        internal fun getScreenOrientation(activity: Activity?): Int {
            return if (activity?.resources?.configuration?.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                Configuration.ORIENTATION_LANDSCAPE
            } else {
                Configuration.ORIENTATION_PORTRAIT
            }
        }

        internal fun loadRewardAd(activity: Activity?) {
            if (activity != null) {
                AdManager.getInstance().loadAd(activity, "game_page_task_watch_reward")
            }
        }

        fun showRewardDialog(act: Activity, taskItem: TaskItem, reward: String?) {
            // The reward string is shown as given, for example "60", and the task name becomes the
            // dialog title.
            val giftCoinDialog = GiftCoinDialog(act)
            giftCoinDialog.setRewardCoinNum(reward)
            giftCoinDialog.setTitle(taskItem.name)
            giftCoinDialog.showDialog()
        }
    }
}
