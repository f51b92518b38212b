package com.telteto.center.app.ui.frm.me

import com.belsanex.base.ui.BasePresenter2
import com.belsanex.base.ui.BaseView
import com.telteto.center.app.model.GameItem

/**
 * Contract between the "me" tab and its presenter. The fragment speaks to them as MeView and
 * MePresenter, the presenter implements them as View and Presenter; Presenter maps the fragment's
 * calls onto its own methods.
 */
interface MeContract {

    interface View : BaseView<MePresenter> {
        fun setUserInfo()

        fun setRecently(recentlyItems: List<GameItem>?)

        fun setDownloadNum(num: String?)

        fun hideDownloadNum()

        fun showUpdateRedPoint()

        fun setTaskInfo(money: String?, score: Long)

        fun setTaskIsLimited(isLimited: Boolean)
    }

    interface MeView : View

    interface MePresenter : BasePresenter2<View> {
        /**
         * Called once the tab's views exist.
         */
        fun load()

        /**
         * Called when the tab is shown again.
         */
        fun refresh()

        fun onLoginClick()

        fun onBindPhoneClick()

        fun onUpdateClick()
    }

    interface Presenter : MePresenter {
        fun checkUpdate()

        fun refreshDownloadNum()

        fun onLoginBtnClick()

        /**
         * Nothing to do here: the tab's data is loaded in onResume, which the base fragment calls
         * right after the views are made.
         */
        override fun load() {
        }

        override fun refresh() = onResume()

        override fun onBindPhoneClick() = onLoginBtnClick()

        override fun onUpdateClick() = checkUpdate()
    }
}
