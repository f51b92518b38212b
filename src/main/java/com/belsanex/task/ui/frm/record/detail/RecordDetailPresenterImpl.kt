/*
 * Connects the record view to a TaskLogic built for the same activity and action, and registers
 * itself as that logic's record listener. loadData and hasMore pass straight through to TaskLogic,
 * and each loaded list is forwarded to the view. detach drops the activity and releases the
 * TaskLogic.
 */
package com.belsanex.task.ui.frm.record.detail

import android.app.Activity
import com.belsanex.base.ui.BasePresenter
import com.belsanex.task.logic.TaskLogic
import com.belsanex.task.model.AbsRecord

class RecordDetailPresenterImpl(activity: Activity?,
                                private val action: Int,
                                earnMoneyFrm: RecordDetailContract.RecordDetailView)
    : BasePresenter<RecordDetailContract.RecordDetailView>(earnMoneyFrm), TaskLogic.RecordListener, RecordDetailContract.RecordDetailPresenter {

    companion object

    private var activity: Activity? = activity
    /**
     * A null activity makes construction throw here.
     */
    private val taskLogic: TaskLogic = TaskLogic(activity!!, action)
    private var rateUsShown = false

    init {
        taskLogic.setRecordListener(this)
    }

    override fun loadData() {
        taskLogic.loadRecords()
    }

    override fun hasMore(): Boolean {
        return taskLogic.hasMore
    }

    override fun detach() {
        activity = null
        taskLogic.release()
        super.detach()
    }

    override fun onRecordsLoaded(list: List<AbsRecord>?) {
        view?.addDetail(list)

        // 弹出"点赞评价"对话框
        if (!rateUsShown && taskLogic.firstPageLoaded && action == 2) {
            rateUsShown = true
            view?.showRateUsDialog()
        }
    }
}
