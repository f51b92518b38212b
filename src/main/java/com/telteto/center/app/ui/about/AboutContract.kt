package com.telteto.center.app.ui.about

import com.belsanex.base.ui.BasePresenter2
import com.belsanex.base.ui.BaseView

interface AboutContract {
    interface View2: BaseView<Presenter2>
    interface Presenter2: BasePresenter2<View2> {
        fun start()
        /**
         * Gates the hidden test panel even after ten icon taps.
         */
        fun canShowTest(): Boolean
    }
}
