/*
 * Contract between the coin screen's view, which shows a coin total and appends lists of records,
 * and its presenter. The presenter pages in records through loadMore and reports through hasMore
 * whether any remain.
 */
package com.belsanex.task.ui.frm.coin

import com.belsanex.base.ui.BasePresenter2
import com.belsanex.base.ui.BaseView
import com.belsanex.task.model.AbsRecord

interface CoinContract {
    interface View : BaseView<Presenter> {
        fun setCoinAmount(coin: String?)
        fun addDetail(resultList: List<AbsRecord>?)
    }

    interface Presenter : BasePresenter2<View> {
        fun loadMore()
        fun hasMore(): Boolean
    }
}
