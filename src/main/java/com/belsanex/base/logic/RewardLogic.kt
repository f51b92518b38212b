package com.belsanex.base.logic

import android.app.Activity
import com.belsanex.task.TaskManager

/** A reward won on a screen (spin wheel): the server has credited it, the task state is reloaded. */
class RewardLogic private constructor() {

    object Holder {
        @JvmStatic
        fun grantReward(activity: Activity?, reward: Float) {
            TaskManager.getInstance().refresh(true)
        }
    }
}
