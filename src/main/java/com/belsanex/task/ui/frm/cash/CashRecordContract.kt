/*
 * Defines the cash-record roles: the presenter pages records and reports whether more remain, and
 * the view shows cash text and record batches.
 */
package com.belsanex.task.ui.frm.cash

import com.belsanex.base.ui.BasePresenter2
import com.belsanex.base.ui.BaseView
import com.belsanex.task.model.AbsRecord

interface CashRecordContract {

    interface Presenter : BasePresenter2<View> {
        fun loadMore()

        fun hasMore(): Boolean
    }

    interface View : BaseView<Presenter> {

        fun setCashAmount(cash: String?)

        fun addDetail(resultList: List<AbsRecord>?)
    }

}
