/*
 * Sends one reward claim for a task and reports the outcome to the caller as a Boolean. The
 * requesting flag drops any call made while a claim is in flight, and a dropped call never gets
 * its callback.
 */
package com.belsanex.task.logic.gameplay.reward

import com.belsanex.task.api.RewardApi
import com.belsanex.task.api.WatchAdResponse
import com.belsanex.task.logic.gameplay.GameplayTaskLogic
import com.belsanex.task.model.TaskItem
import com.ixnobex.feature.network.okhttp.BaseRequest.ResponseCallback

class GamePlayRewardRequester {

    var requesting = false

    fun requestReward(task: TaskItem?, callBk: (Boolean) -> Unit) {
        if (requesting) {
            return
        }
        requesting = true
        // The task's act string is sent as the claim's action. A null task sends a null id and
        // act.
        RewardApi.claim(task?.task_id, task?.act, "",
            object : ResponseCallback<WatchAdResponse> {
                override fun onResponseSuccess(
                    response: WatchAdResponse?,
                    tag: Any?,
                    flag: Boolean
                ) {
                    requesting = false
                    // Any answer that arrives, granted or not, refreshes the task's info before
                    // the caller hears the result. A transport failure does not.
                    GameplayTaskLogic.getInstance().fetchTaskInfo(task?.task_id)
                    when {
                        response?.isSuccess() == true -> {
                            callBk(true)
                        }

                        // 610 is also treated as a granted reward
                        response?.code == 610 -> {
                            callBk(true)
                        }

                        else -> {
                            callBk(false)
                        }
                    }
                }

                override fun onResponseFailure(error: Exception?, tag: Any?) {
                    requesting = false
                    callBk(false)
                }
            })
            .sendRequest()
    }

}
