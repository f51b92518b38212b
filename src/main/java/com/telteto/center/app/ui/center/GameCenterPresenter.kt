package com.telteto.center.app.ui.center

import android.app.Activity
import com.belsanex.base.AppAnalytics
import com.belsanex.base.RunTime
import com.belsanex.base.ui.BasePresenter
import com.belsanex.task.TaskManager
import com.telteto.center.app.AppUpdateManager
import com.telteto.center.app.R
import com.telteto.center.app.event.ShowUpdateEvent
import com.telteto.center.app.manager.update.UpdateChecker
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Decides the main screen's tabs: the earn-money tab only while tasks are enabled and not
 * limited (a GP build has no recommend tab), opens the lobby, shows the invite button and, once,
 * the earn-money tip; the me tab gets a red point while a newer version is offered. Shows the
 * update dialog other screens ask for (ShowUpdateEvent).
 */
class GameCenterPresenter(activity: Activity, view: GameCenterContract.View) :
    BasePresenter<GameCenterContract.View>(view), GameCenterContract.Presenter {

    private var activity: Activity? = activity

    override fun start() {
        val v = view ?: return
        val earn = canShowTest()
        if (!earn || RunTime.isBuildGp) {
            v.hideEarnMoney(earn)
        }
        v.setView()
        v.selectCenterMenu()
        if (earn) {
            v.setFloatButtonVisibility(true, true)
            if (!AppAnalytics.isFiftyTipShown()) {
                v.showEarnMoneyFiftyTip()
            }
        }
    }

    override fun resume() {
        val v = view ?: return
        if (AppUpdateManager.isNeedUpdate(UpdateChecker.instance.updateInfo)) {
            v.setRgMeBtnDrawable(R.drawable.bg_switch_me_point)
        } else {
            v.hideRgMeBtnPoint()
        }
    }

    override fun canShowTest(): Boolean {
        val tasks = TaskManager.getInstance()
        return tasks.isTaskEnabled && !tasks.isLimited()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onShowUpdate(event: ShowUpdateEvent) {
        val frm = event.frm ?: return
        if (activity != null) view?.showCenterFrm(frm)
    }

    override fun destroy() {
        activity = null
        super.destroy()
    }
}
