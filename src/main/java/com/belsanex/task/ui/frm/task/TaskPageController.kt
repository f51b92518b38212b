/*
 * Presenter for the task page. refresh checks the network and the login state, shows a loading
 * dialog and asks the task manager singleton for tasks. The answer arrives through taskListener,
 * which fills the view, loads tutorials, shows the flash dialog once, logs a load event and
 * dismisses the dialog on the UI thread. Both listeners are added to their singletons in init and
 * removed in onDetach.
 */
package com.belsanex.task.ui.frm.task

import android.app.Activity
import com.belsanex.ad.AdManager
import com.belsanex.ad.callback.AdListener
import com.belsanex.base.AppAnalytics
import com.belsanex.base.annotation.ActivityAnnotation
import com.belsanex.base.ui.BasePresenter
import com.belsanex.base.ui.dialog.LoadingDialog
import com.belsanex.base.util.JsonUtil
import com.belsanex.base.util.ToastUtil
import com.belsanex.login.GameUserMgr
import com.belsanex.login.manager.LoginManager.LoginEventDispatcher
import com.belsanex.login.event.TokenInvalidEvent
import com.belsanex.analytics.report.Analytics
import com.belsanex.storage.LocalStorage
import com.belsanex.task.R
import com.belsanex.task.TaskListListener
import com.belsanex.task.TaskManager
import com.belsanex.task.event.AdLoadingEvent
import com.belsanex.task.logic.TaskLogic
import com.belsanex.task.model.Tutorials
import com.belsanex.task.model.UserTaskInfo
import com.belsanex.task.ui.dialog.TaskRulesDialog
import com.belsanex.task.ui.frm.flash.FlashDialog
import com.ixnobex.library.base.util.NetworkUtil
import com.ixnobex.library.base.util.thread.TaskRunner
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

@ActivityAnnotation
class TaskPageController(private var activity: Activity?, frm: TaskPageContract.TaskPageView) : BasePresenter<TaskPageContract.TaskPageView>(frm), TaskPageContract.TaskPageActions {
    private val taskListener = object : TaskListListener {
        override fun onUserTaskInfo(userTaskInfo: UserTaskInfo?) {
            view?.setUserTaskInfo(userTaskInfo)
        }

        override fun onTaskList(isLimitedTime: Boolean, taskItems: ArrayList<Any>?) {
            // A null or empty list only shows the refresh tip, with no tutorials or flash dialog.
            // The logging and the dialog dismissal below still run.
            if (taskItems == null || taskItems.isEmpty()) {
                showRefreshTip()
            } else {
                view?.hideTapRefreshLl()
                view?.setTaskList(isLimitedTime, taskItems)

                loadTutorials()
                // The task config's welcome image (TaskLogic.flashInfo) is shown once per page.
                if (!flashShown && TaskLogic.instance.flashInfo != null) activity?.let { flashShown = true; FlashDialog.createDialog(it).show() }
            }

            // The first argument logged is 1 when the tasks came from cache and 2 otherwise.
            // Nothing is logged when the manager holds no load source.
            val taskSource = TaskManager.EarnMoneyStateHolder.EarnMoneyStateHolderInner.getInstance().loadSource
            if (taskSource != null) {
                val isFromCache = taskSource.isFromCache
                val page = taskSource.page
                val index = taskSource.index
                if (taskSource.isFirstLoad) {
                    Analytics.logFirstLoad(if (isFromCache) 1 else 2, page, index)

                } else {
                    Analytics.logReload(if (isFromCache) 1 else 2, page, index)
                }
            }

            // 2: dismiss the loading dialog on the UI thread
            TaskRunner.post(2, DismissDialogTask(this@TaskPageController))

        }

        // A failed load shows the refresh tip and dismisses the loading dialog.
        override fun onLoadFailed() {
            showRefreshTip()
            TaskRunner.post(2, DismissDialogTask(this@TaskPageController))
        }
    }

    /**
     * Each callback updates the view's ad state only for the task page reward slot; all other ids
     * are ignored.
     */
    private val adListener = object : AdListener {
        override fun onAdLoaded(id: String) {
            if (id == "task_page_watch_reward") {
                view?.notifyAd()
            }
        }

        override fun onAdShown(id: String) {
            if (id == "task_page_watch_reward") {
                view?.notifyAd()
            }
        }

        override fun onAdFailed(id: String, errorMsg: String) {
            if (id == "task_page_watch_reward") {
                view?.notifyAd()
            }
        }
    }

    init {
        TaskManager.EarnMoneyStateHolder.EarnMoneyStateHolderInner.getInstance().addListener(taskListener)
        AdManager.AdManagerHolder.AdManagerSingleton.getInstance().addListener(adListener)
    }

    private fun showRefreshTip() {
        view?.showTapRefreshLl()
    }

    override fun showRules() {
        activity?.let { TaskRulesDialog(it).showDialog() }
    }

    /**
     * There are four outcomes. With no network, a toast and the refresh tip are shown. In a
     * forced-login state, the tip is shown and login opens only when force is true. A logged-out
     * user gets a loading dialog and a login-state refresh. A logged-in user gets the dialog, a
     * task request and tutorials.
     */
    override fun refresh(force: Boolean) {
        if (NetworkUtil.isNetworkAvailable(activity)) {

            GameUserMgr.getInstance()
            if (LoginEventDispatcher.getInstance().needForceLogin()) {
                showRefreshTip()
                //强制登录态需要重新登录
                if (force) {
                    GameUserMgr.getInstance().login(activity, "force_login")
                }
            } else {
                GameUserMgr.getInstance()
                if (!LoginEventDispatcher.getInstance().isLoggedIn()) {
                    showLoadingDialog()
                    GameUserMgr.getInstance().refreshLoginState()

                    showCashTipIcon()

                } else {
                    showLoadingDialog()
                    AppAnalytics.AnalyticsEvents.setTaskLoading(true)

                    TaskManager.EarnMoneyStateHolder.EarnMoneyStateHolderInner.getInstance().requestTasks()
                    loadTutorials()

                    showCashTipIcon()
                }
            }

        } else {
            ToastUtil.show(activity, R.string.network_not_valiable)
            showRefreshTip()
        }
    }

    private fun showCashTipIcon() {
        val cashTipStr = LocalStorage.Companion.Holder.getInstance().getCashTip()
        // When the stored tip is empty, the question icon is left as it was.
        if (cashTipStr.isNotEmpty()) {
            view?.showCashTipQuestionIcon()
        }
    }

    /**
     * Runs on each logged-in refresh and again for each non-empty task list, so one refresh can
     * parse the tutorials twice.
     */
    private fun loadTutorials() {
        // 1: parse off the UI thread, 2: deliver on the UI thread
        TaskRunner.post(1, Runnable {
            val tutorials = JsonUtil.fromJson(LocalStorage.Companion.Holder.getInstance().getTutorialsJson(), Tutorials::class.java)
            TaskRunner.post(2, Runnable {
                view?.setTutorials(tutorials)
            })
        })
    }

    private fun showLoadingDialog() {
        // The previous dialog is dismissed and destroyed before the reference is replaced, so a
        // repeated refresh doesn't leave an older dialog untracked.
        loadingDialog?.dismiss()
        loadingDialog?.destroy()
        loadingDialog = LoadingDialog.showLoading(activity)
    }

    override fun onDetach() {
        // With the activity null, the activity?.let blocks in showRules and in the task listener
        // do nothing.
        activity = null
        loadingDialog?.destroy()
        TaskManager.EarnMoneyStateHolder.EarnMoneyStateHolderInner.getInstance().removeListener(taskListener)
        AdManager.AdManagerHolder.AdManagerSingleton.getInstance().removeListener(adListener)
        super.onDetach()
    }

    /**
     * Holds only the most recent dialog. DismissDialogTask only dismisses it, and onDetach
     * destroys it.
     */
    private var loadingDialog: LoadingDialog? = null
    /**
     * Set when the flash dialog is shown and never reset, so the dialog appears at most once per
     * presenter.
     */
    private var flashShown = false

    /**
     * Reads the field when it runs, so it dismisses whichever dialog is current at that moment.
     */
    private class DismissDialogTask(val controller: TaskPageController) : Runnable {
        override fun run() {
            controller.loadingDialog?.dismiss()
        }
    }

    /**
     * An invalid token only shows the refresh tip; any task list already on screen is left in
     * place.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceiveTokenInvalid(event: TokenInvalidEvent?) {
        showRefreshTip()
    }

    /**
     * A null event is ignored. Otherwise the small loading indicator follows the event's isLoading
     * flag.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceiveAdLoading(event: AdLoadingEvent?) {
        event?.let {
            if (it.isLoading) {
                view?.showSmallLoading()
            } else {
                view?.hideSmallLoading()
            }
        }
    }

}
