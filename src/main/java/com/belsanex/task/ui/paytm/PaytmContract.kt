/*
 * Pairs the Paytm view, told of success or an error string resource, with its number-submitting
 * presenter.
 */
package com.belsanex.task.ui.paytm

import com.belsanex.base.ui.BasePresenter2
import com.belsanex.base.ui.BaseView

class PaytmContract {
    interface PaytmView : BaseView<PaytmActions> {
        fun bindSuccess()
        fun bindError(resId: Int)
    }

    interface PaytmActions : BasePresenter2<PaytmView> {
        fun submitNumber(number: String)
    }
}
