/*
 * Defines the contract between the withdraw option screen and its presenter. The presenter
 * receives the user's actions, which are selecting an amount, tapping withdraw, refreshing and
 * tapping the PAN card entry, and in response drives the view through its setters and show or hide
 * methods. The view renders what it is given and makes no decisions of its own.
 */
package com.belsanex.task.ui.withdraw.option

import com.belsanex.base.ui.BasePresenter2
import com.belsanex.base.ui.BaseView
import com.belsanex.task.model.WithdrawItem

class WithdrawOptionContract {

    interface OptionView : BaseView<OptionPresenter> {

        fun setWithdrawResetTip(tip: String?)

        fun setWithdrawNote(note: String?)

        fun setAmountOption(options: List<WithdrawItem>?)

        fun setPaytm(number: String?)

        fun showUnknownError()

        /**
         * Takes a string resource ID, whereas showFailDialog takes ready text.
         */
        fun showErrorDialog(tipResId: Int)

        fun showSuccess()

        fun showFailDialog(tip: String)

        fun showTip(tip: String?)

        fun showLoadingUI()

        fun showRefreshUI()

        fun hideLoadingUI()

        fun showTimeLimitedTask(time: Long)

        fun hideTimeLimitedTask()

        /**
         * Four separate setters cover the PAN card states of accepted, under review, pending and
         * failed.
         */
        fun setPanCardAccept()

        fun setPanCardReview()

        fun setPanCardPending()

        fun setPanCardFail()

        fun showPanCardReviewDialog()

        fun lunchBindPaytm()
    }

    interface OptionPresenter : BasePresenter2<OptionView> {

        /**
         * The item may be null, so implementations must handle the case where no amount is
         * selected.
         */
        fun onAmountSelected(item: WithdrawItem?)

        fun onWithdrawClick(item: WithdrawItem?)

        fun onRefresh()

        fun onPanCardClick()

    }
}
