package com.belsanex.task.logic.gameplay.reward

import android.app.Activity
import android.widget.Toast
import com.belsanex.task.TaskManager
import com.belsanex.task.api.WatchAdResponse
import com.belsanex.task.logic.gameplay.GamePlayHelper
import com.belsanex.task.logic.gameplay.GameplayTaskLogic
import com.belsanex.task.model.TaskItem
import com.ixnobex.feature.network.okhttp.callback.ResponseCallback

/**
 * The reward of the in-game share task ("gc_game_share"): after a successful share the action is
 * reported (RewardApi.createTaskRequest) and [ShareRequestCallback] takes the reply: the task and
 * the coins are loaded again and [listener] / [callback] hear the result.
 */
class ShareRewardLogic {

    var requesting = false
    /** Told when a share reward was granted. */
    var listener: (() -> Unit)? = null
    /** Told the outcome of each share-reward request. */
    var callback: ((Boolean) -> Unit)? = null

    class ShareRequestCallback(
        private val logic: ShareRewardLogic,
        private val activity: Activity?,
        private val task: TaskItem?,
        private val helper: GamePlayHelper?
    ) : ResponseCallback<WatchAdResponse> {

        init {
            logic.requesting = true
        }

        override fun onResponseSuccess(data: WatchAdResponse?, request: Any?, fromCache: Boolean) {
            logic.requesting = false
            val ok = data != null && (data.isSuccess || data.code == WatchAdResponse.CODE_ALREADY_GRANTED)
            GameplayTaskLogic.getInstance().fetchTaskInfo(task?.task_id)
            TaskManager.getInstance().refresh(true)
            if (ok) {
                val quota = data?.data?.rewardQuota
                if (activity != null && !quota.isNullOrEmpty()) {
                    Toast.makeText(activity, "+$quota", Toast.LENGTH_SHORT).show()
                }
                logic.listener?.invoke()
            }
            logic.callback?.invoke(ok)
            helper?.onShareRewarded(ok)
        }

        override fun onResponseFailure(e: Exception?, request: Any?) {
            logic.requesting = false
            logic.callback?.invoke(false)
            helper?.onShareRewarded(false)
        }
    }
}
