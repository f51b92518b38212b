/*
 * Presenter for the coin screen. It registers a task-list listener with TaskManager that pushes
 * the user's score to the view. When an activity is given, it also creates a TaskLogic whose
 * loaded record lists are forwarded to the view. loadMore asks both sources for fresh data. detach
 * unregisters the listener and detaches the logic before the base detach.
 */
package com.belsanex.task.ui.frm.coin

import android.app.Activity
import com.belsanex.base.ui.BasePresenter
import com.belsanex.task.TaskListListener
import com.belsanex.task.TaskManager
import com.belsanex.task.logic.TaskLogic
import com.belsanex.task.model.AbsRecord
import com.belsanex.task.model.UserTaskInfo

class CoinPresenter(activity: Activity?, iView: CoinContract.View)
    : BasePresenter<CoinContract.View>(iView), TaskLogic.RecordListener, CoinContract.Presenter {

    private val taskListener = object : TaskListListener {
        override fun onTaskInfoUpdated(info: UserTaskInfo?) {
            super.onTaskInfoUpdated(info)
            info?.let {
                // The score is shown as its plain toString text, and a null info leaves the shown
                // amount unchanged.
                view?.setCoinAmount(it.score.toString())
            }
        }
    }
    private var logic: TaskLogic? = null

    init {
        // With a null activity no TaskLogic is created, so loadMore only reloads tasks and hasMore
        // always returns false.
        activity?.run {
            logic = TaskLogic(this, 1)
            logic?.setRecordListener(this@CoinPresenter)
        }
        TaskManager.getTaskManager().addListener(taskListener)
    }

    override fun detach() {
        // Removing the listener first stops score updates from reaching a view that is being torn
        // down.
        TaskManager.getTaskManager().removeListener(taskListener)
        logic?.detach()
        super.detach()
    }

    override fun loadMore() {
        logic?.loadMore()
        // Each page request also reloads the task list, which in turn refreshes the coin amount
        // through taskListener.
        TaskManager.loadTasks(TaskManager.getTaskManager())
    }

    override fun onRecordsLoaded(list: List<AbsRecord>?) {
        view?.addDetail(list)
    }

    override fun hasMore(): Boolean {
        return logic?.hasMore ?: false
    }


}
