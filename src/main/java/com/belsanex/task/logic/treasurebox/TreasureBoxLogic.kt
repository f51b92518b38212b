package com.belsanex.task.logic.treasurebox

import com.belsanex.task.TaskManager
import com.belsanex.task.api.RewardRequest
import com.belsanex.task.api.RewardResponse
import com.belsanex.task.model.TaskItem
import com.ixnobex.feature.network.okhttp.BaseRequest

/**
 * The random treasure box task ("gc_random_treasure_box") of the last task list, with the clocks
 * its countdown needs: [serverTime] (s, the server's clock when the list was made) and
 * [localTime] (ms, this device's wall clock when it arrived). [claim] opens a due box.
 */
class TreasureBoxLogic private constructor() {

    var item: TaskItem? = null
        private set
    var serverTime: Long? = null
        private set
    var localTime: Long? = null
        private set
    private var claiming = false

    fun isEnabled(): Boolean = item != null

    internal fun setTask(task: TaskItem?, serverTime: Long?) {
        item = task
        this.serverTime = serverTime
        localTime = if (serverTime != null) System.currentTimeMillis() else null
    }

    /** Claims the box's reward (task/reward), then reloads coins and tasks. */
    fun claim(task: TaskItem?) {
        val id = task?.task_id
        if (id.isNullOrEmpty() || claiming) return
        claiming = true
        RewardRequest.create(id, object : BaseRequest.ResponseCallback<RewardResponse> {
            override fun onResponseSuccess(data: RewardResponse?, request: Any?, fromCache: Boolean) {
                claiming = false
                TaskManager.getInstance().refresh(true)
            }

            override fun onResponseFailure(e: Exception?, request: Any?) {
                claiming = false
            }
        }).sendRequest()
    }

    companion object {
        object InstanceHolder {
            private val INSTANCE by lazy { TreasureBoxLogic() }

            @JvmStatic
            fun instance(): TreasureBoxLogic = INSTANCE
        }
    }
}
