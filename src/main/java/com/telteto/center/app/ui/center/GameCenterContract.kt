package com.telteto.center.app.ui.center

import androidx.fragment.app.Fragment
import com.belsanex.base.ui.BasePresenter2
import com.belsanex.base.ui.BaseView

/** The main screen (tab shell) and its presenter, which decides the tabs and what shows over them. */
interface GameCenterContract {
    interface View : BaseView<Presenter> {
        /** Hooks up the bottom tabs. */
        fun setView()

        /** Shows the lobby tab. */
        fun selectCenterMenu()

        fun changeToEarnMoney(selection: Int)

        fun changeToHotFrm()

        fun showEarnMoneyFiftyTip()

        fun changeToCenterFrm()

        /** Hides the earn-money tab unless [isFromActivited]; a GP build also hides recommend. */
        fun hideEarnMoney(isFromActivited: Boolean)

        fun setFloatButtonVisibility(visibility: Boolean, delayed: Boolean)

        val isCurMeFrm: Boolean

        val isCurEarnMoneyFrm: Boolean

        /** Shows [frm] over the tabs until back. */
        fun showCenterFrm(frm: Fragment)

        fun hideRgMeBtnPoint()

        fun setRgMeBtnDrawable(resId: Int)
    }

    interface Presenter : BasePresenter2<View> {
        fun start()

        fun resume()

        /** Whether the earn-money tab may open. */
        fun canShowTest(): Boolean
    }
}
