/*
 * Pairs the welcome view, which can open either the main screen or the forced update screen, with
 * a presenter whose single entry point is start.
 */
package com.telteto.center.app.ui.welcome

import com.belsanex.base.ui.BasePresenter2
import com.belsanex.base.ui.BaseView

interface WelcomeContract {
    interface WelcomeView : BaseView<WelcomePresenter> {
        fun openMainAct()

        fun openForceUpdateAct()
    }

    interface WelcomePresenter : BasePresenter2<WelcomeView> {
        fun start()
    }
}
