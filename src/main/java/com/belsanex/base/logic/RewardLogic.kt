package com.belsanex.base.logic

import android.app.Activity
import com.belsanex.task.TaskManager

/** Rewards won outside the task list (the spin wheel): the user's coins are brought up to date. */
class RewardLogic private constructor() {

    object Holder {
        /** [credits] coins were won: added to the shown balance, then confirmed by the server. */
        @JvmStatic
        fun grantReward(activity: Activity?, credits: Float) {
            val manager = TaskManager.getInstance()
            manager.getUserTaskInfo()?.let { it.score = it.score + credits.toLong() }
            manager.requestUserInfo(true)
        }
    }
}
