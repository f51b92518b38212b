/*
 * Defines the invite-code presenter, which takes skip and bind requests, and the view callbacks it
 * uses to report errors, success or closing.
 */
package com.belsanex.task.ui.invite.code

import com.belsanex.base.ui.BasePresenter2
import com.belsanex.base.ui.BaseView

class InviteCodeContract {

    interface Presenter : BasePresenter2<View> {
        fun skip()
        fun bindCode(code: String?)
    }

    interface View : BaseView<Presenter> {
        fun setBindErrorTip(tip: String?)
        fun finishActivity()
        fun showBindSuccess()
        fun showToastError(resId: Int)
    }
}
