/*
 * Pairs the about view with a presenter that starts it and decides whether test mode may open.
 */
package com.telteto.center.app.ui.about

import com.belsanex.base.ui.BasePresenter2
import com.belsanex.base.ui.BaseView

interface AboutContract {
    interface View: BaseView<Presenter>
    interface Presenter: BasePresenter2<View> {
        fun start()
        fun canShowTest(): Boolean
    }
}
