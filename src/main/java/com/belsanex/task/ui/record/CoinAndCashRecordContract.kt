/*
 * Pairs a view that receives the record fragments through setPaper with a presenter whose
 * showPages creates them.
 */
package com.belsanex.task.ui.record

import androidx.fragment.app.Fragment

import com.belsanex.base.ui.BasePresenter2
import com.belsanex.base.ui.BaseView

interface CoinAndCashRecordContract {

    interface View : BaseView<CoinAndCashRecordContract.Presenter> {
        fun setPaper(fragments: Array<Fragment>)
    }

    interface Presenter : BasePresenter2<View> {
        fun showPages()
    }
}
