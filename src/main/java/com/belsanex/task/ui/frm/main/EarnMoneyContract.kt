package com.belsanex.task.ui.frm.main

import androidx.fragment.app.Fragment
import com.belsanex.base.ui.BasePresenter2
import com.belsanex.base.ui.BaseView
import com.belsanex.task.logic.invite.InviteLogic

/** The earn-money page (tabs: tasks, invite) and its presenter. */
class EarnMoneyContract {

    interface View : BaseView<Presenter> {
        /** The pages of the tab pager, titles and fragments in the same order. */
        fun setPaper(titles: Array<String>, fragments: Array<Fragment?>)

        /** A new invite reward of the current user, to be shown once. */
        fun onInviteInfoUpdate(info: InviteLogic.InviteInfo?)
    }

    interface Presenter : BasePresenter2<View> {
        fun start()

        /** Loads the page's reward ad so the watch-video tasks can show it. */
        fun loadAd()
    }
}
