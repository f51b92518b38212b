package com.belsanex.task.ui.frm.main

import android.app.Activity
import androidx.fragment.app.Fragment
import com.belsanex.ad.AdManager
import com.belsanex.base.ui.BasePresenter
import com.belsanex.task.R
import com.belsanex.task.logic.invite.InviteLogic
import com.belsanex.task.ui.frm.invite.InviteFriendsFrm
import com.belsanex.task.ui.frm.task.TaskCenterFrm

/**
 * Fills the earn-money pager once (task center, invite friends) and loads the reward ad of the
 * watch-video tasks whenever the page shows. New invite rewards of the user (from [InviteLogic])
 * go to the view's popup.
 */
class EarnMoneyPresenter(private var activity: Activity?, view: EarnMoneyContract.View) :
    BasePresenter<EarnMoneyContract.View>(view), EarnMoneyContract.Presenter {

    private var pagesSet = false

    private val inviteRewardListener: (InviteLogic.InviteInfo) -> Unit = { view?.onInviteInfoUpdate(it) }

    override fun start() {
        val act = activity ?: return
        if (pagesSet) return
        pagesSet = true
        val titles = arrayOf(act.getString(R.string.earn_money_tab_tasks), act.getString(R.string.earn_money_tab_invite))
        val pages = arrayOf<Fragment?>(TaskCenterFrm(), InviteFriendsFrm())
        view?.setPaper(titles, pages)
        InviteLogic.instance.addRewardListener(inviteRewardListener)
        InviteLogic.instance.loadInviteInfo(null)
    }

    override fun loadAd() {
        AdManager.getInstance().loadAd(activity, AD_WATCH)
    }

    override fun onDetach() {
        activity = null
        InviteLogic.instance.removeRewardListener(inviteRewardListener)
        super.onDetach()
    }

    companion object {
        private const val AD_WATCH = "task_page_watch_reward"
    }
}
