/*
 * Links the record view and its presenter: the presenter loads record pages and reports whether
 * more exist, and the view appends each page and can show the rate-us dialog.
 */
package com.belsanex.task.ui.frm.record.detail

import com.belsanex.base.ui.BasePresenter2
import com.belsanex.base.ui.BaseView
import com.belsanex.task.model.AbsRecord

class RecordDetailContract {
    interface RecordDetailView : BaseView<RecordDetailPresenter> {
        fun addDetail(list: List<AbsRecord>?)

        fun showRateUsDialog()
    }

    interface RecordDetailPresenter : BasePresenter2<RecordDetailView> {
        fun loadData()

        fun hasMore(): Boolean
    }
}
