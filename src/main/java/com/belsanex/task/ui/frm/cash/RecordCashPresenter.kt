/*
 * Feeds the cash-record screen from two sources. TaskManager user-info updates become the
 * formatted cash amount text. RecordLogic pages become appended record lists. The constructor
 * wires RecordLogic's listener and registers with TaskManager. detach undoes both and resets
 * offset, hasMore and loading.
 */
package com.belsanex.task.ui.frm.cash

import com.belsanex.base.ui.BasePresenter
import com.belsanex.network.NetworkApi
import com.belsanex.task.R
import com.belsanex.task.TaskListListener
import com.belsanex.task.TaskManager
import com.belsanex.task.logic.RecordLoadCallback
import com.belsanex.task.logic.RecordLogic
import com.belsanex.task.logic.TaskLogic
import com.belsanex.task.model.UserTaskInfo
import com.ixnobex.library.base.AppContextHolder as ContextHolder

/**
 * Cash Record Presenter.
 */

class RecordCashPresenter(iView: CashRecordContract.View) : BasePresenter<CashRecordContract.View>(iView), CashRecordContract.Presenter {

    private val taskListener: TaskListListener = object : TaskListListener {
        override fun onUserInfoUpdated(info: UserTaskInfo?) {
            super.onUserInfoUpdated(info)
            if (info != null) {
                view?.setCashAmount(ContextHolder.get().getString(R.string.task_record_cash_amount, info.cash_show))
            }
        }
    }

    /**
     * Forwards each loaded record list to the view; when no view is attached the result is
     * dropped.
     */
    private val recordListener: TaskLogic.RecordListener = TaskLogic.RecordListener { resultList -> view?.addDetail(resultList) }

    /**
     * Nullable, but only ever assigned here, so the logic?.run blocks always execute.
     */
    private var logic: RecordLogic? = RecordLogic()

    init {

        logic?.run {
            listener=recordListener
            hasMore=true
        }

        TaskManager.Companion.Holder.getTaskManager().addListener(taskListener)
    }

    override fun detach() {
        logic?.run {
            listener=null
            offset=0
            hasMore=true
            loading=false
        }
        TaskManager.Companion.Holder.getTaskManager().removeListener(taskListener)
        super.detach()
    }


    override fun loadMore() {

        logic?.run {
            // Skips the call while a request is in flight or after the last page, so rapid scroll
            // callbacks cannot send duplicate requests.
            if (!hasMore||loading) return@run
            // This method never clears loading; until something else resets it, further loadMore
            // calls send nothing. The page number comes from the offset: offset 0 gives page 1,
            // and offset 30 gives 30/15+1 = 3.
            loading=true
            // pages hold 15 records each
            NetworkApi.fetchScoreRecords("15","${offset/ 15 + 1}",RecordLoadCallback(this))
        }
        // Runs on every call, even when no record request was sent.
        TaskManager.sync(TaskManager.Companion.Holder.getTaskManager())
    }

    /**
     * With no logic this reports false, which makes the fragment's scroll listener remove itself.
     */
    override fun hasMore()=logic?.hasMore?:false

}
