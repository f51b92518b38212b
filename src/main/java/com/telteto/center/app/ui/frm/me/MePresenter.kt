/*
 * Feeds the me screen with the recently played list, the download count badge, login state, an
 * update indicator and check, and task rewards. Each of these arrives through a manager listener
 * or callback and is forwarded to the view, which may be null, so every view call is a safe call.
 * onResume reloads the recent list, re-observes the download count, and either shows cached task
 * info or requests it, while the listeners set up in init push later changes. checkUpdate
 * registers a one-shot update listener that either toasts that there is no update or posts an
 * event carrying an UpdateFrm.
 */
package com.telteto.center.app.ui.frm.me

import android.app.Activity
import com.belsanex.analytics.EventReporter
import com.belsanex.analytics.SettingEvents
import com.belsanex.base.annotation.ActivityAnnotation
import com.belsanex.base.ui.BasePresenter
import com.belsanex.base.util.Logger
import com.belsanex.base.util.ToastUtil
import com.belsanex.login.LoginListener
import com.belsanex.login.UserManager
import com.belsanex.login.event.TokenInvalidEvent
import com.belsanex.login.manager.LoginManager as LoginListenerManager
import com.belsanex.task.TaskListListener
import com.belsanex.task.TaskManager
import com.belsanex.task.model.UserTaskInfo
import com.telteto.center.app.AppUpdateManager
import com.telteto.center.app.DownloadCountObserver
import com.telteto.center.app.DownloadManager
import com.telteto.center.app.R
import com.telteto.center.app.app.GameCenterApplication
import com.telteto.center.app.event.ShowUpdateEvent
import com.telteto.center.app.data.recent.ListDataListener
import com.telteto.center.app.data.recent.manager.ListDataManager
import com.telteto.center.app.data.update.UpdateCheckListener
import com.telteto.center.app.model.AppUpdateInfo
import com.telteto.center.app.model.GameItem
import com.telteto.center.app.ui.listener.AppStateAdapter
import com.telteto.center.app.ui.frm.update.UpdateFrm
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Presenter for the "me" screen. init registers the recent-list, login and (conditionally) task
 * listeners, and onDestroy unregisters the download, login, update and task ones.
 */
@ActivityAnnotation
class MePresenter(activity: Activity, view: MeContract.View) : BasePresenter<MeContract.View>(view), MeContract.Presenter {
    /**
     * The listener is added before the check starts and removes itself on its first result, so
     * each call handles one check result.
     */
    override fun checkUpdate() {
        AppUpdateManager.getInstance().addListener(updateListener)
        AppUpdateManager.getInstance().startCheck(true)
    }

    private fun refreshUpdateRedPoint() {
        view?.showUpdateRedPoint()
    }

    /**
     * Same path onResume takes: re-subscribes to DownloadCountObserver, whose counts land in
     * updateDownloadNum.
     */
    override fun refreshDownloadNum() {
        observeDownloadNum()
    }

    /**
     * Set in init and cleared in onDestroy; it is only passed to the two login launches.
     */
    private var activity: Activity? = null
    private var loaded = false
    /**
     * Makes the me page-show report fire only on the first recent-list delivery of this presenter,
     * not on each reload that onResume starts.
     */
    private var firstShow = true
    /**
     * Created on the first update that needs showing and reused afterwards, so repeated checks
     * post the same fragment instance.
     */
    var updateFrm: UpdateFrm? = null
    /**
     * Also gates the task listener removal in onDestroy, so removal mirrors the add in init.
     */
    private var needTaskLoad = false

    override fun onDestroy() {
        super.onDestroy()
        // Removes the listener that onResume adds.
        DownloadManager.getInstance().removeListener(appStateListener)
        activity = null
        ListDataManager.getInstance().clear()
        UserManager.getInstance()
        LoginListenerManager.getInstance().removeListener(loginListener)
        AppUpdateManager.getInstance().removeListener(updateListener)
        if (needTaskLoad) {
            TaskManager.getInstance().removeListener(taskListener)
        }
    }

    override fun onResume() {
        ListDataManager.getInstance().load()
        observeDownloadNum()
        DownloadManager.getInstance().addListener(appStateListener)
        AppUpdateManager.getInstance().addReadyCallback { this.refreshUpdateRedPoint() }
        if (needTaskLoad) {
            // Shows the limited state first so the view has a defined state while task info is
            // missing or not ready; the branches below may override it.
            showTaskLimited(true)
            val taskInfo = TaskManager.getInstance().getTaskInfo()
            // With nothing cached, a load is requested only once login is ready; its results come
            // back through taskListener.
            if (taskInfo == null) {
                if (UserManager.isLoginReady()) {
                    TaskManager.getInstance().loadTaskList()
                }
            } else {
                // If info is cached but tasks are not ready, the limited state set above stays
                // while the cached info is still shown.
                if (TaskManager.getInstance().isTaskReady) {
                    val taskManager = TaskManager.getInstance()
                    // limited unless the task logic says otherwise
                    var limited = true
                    if (taskManager.taskLogic != null) {
                        limited = taskManager.taskLogic!!.limited
                    }
                    showTaskLimited(limited)
                }
                showTaskInfo(taskInfo)
            }
        } else {
            showTaskLimited(true)
        }
    }

    override fun onLoginBtnClick() {
        // Forced launch with source "me_btn", whereas onLoginClick uses the ordinary launch with
        // "me_login".
        UserManager.launchLoginForced(activity, "me_btn")
    }

    override fun onLoginClick() {
        UserManager.launchLogin(activity, "me_login")
    }

    private fun observeDownloadNum() {
        DownloadCountObserver.observe { this.updateDownloadNum(it) }
    }

    private fun updateDownloadNum(num: Int) {
        // A count of 0 hides the badge rather than showing "0"; a count of 3 is shown as "3".
        if (num == 0) {
            view?.hideDownloadNum()
        } else {
            view?.setDownloadNum(num.toString())
        }
    }

    private var recentListener: ListDataListener = object : ListDataListener {
        override fun onLoadingChanged(isLoading: Boolean) {
            // do nothing
        }

        override fun onDataLoaded(list: MutableList<GameItem>?) {
            view?.setRecently(list)
            if (firstShow) {
                firstShow = false
                EventReporter.reportPageShow("me")
            }
        }

        override fun onDataUpdated(list: MutableList<GameItem>?) {
        }
    }

    private val appStateListener = object : AppStateAdapter() {
    }

    /**
     * Every state change, successful progress step, cancel or response refreshes the user info; a
     * failure only defers to the base class.
     */
    private var loginListener = object : LoginListener() {
        override fun onStateChanged(type: Int, isLogout: Boolean) {
            super.onStateChanged(type, isLogout)
            Logger.d("MePresenter", "onLoginOrBindSuc -> type:$type, is login:$isLogout")
            refreshUserInfo()

        }

        override fun onFailed(type: Int, isLogout: Boolean, errCode: Int, detail: String?) {
            super.onFailed(type, isLogout, errCode, detail)
        }

        override fun onProgress(msg: String?, success: Boolean, openid: String?, loginType: Int) {
            super.onProgress(msg, success, openid, loginType)
            if (success) {
                refreshUserInfo()
            }
        }

        override fun onCancel() {
            super.onCancel()
            refreshUserInfo()
        }

        override fun onResponse(success: Boolean, channel: Int, code: String?) {
            super.onResponse(success, channel, code)
            refreshUserInfo()
        }
    }

    /**
     * Delivered by EventBus on the main thread; a null event is ignored after logging.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceiveTokenInvalid(event: TokenInvalidEvent?) {
        Logger.d("MePresenter", "on receive token invalid event.")
        event ?: return
        refreshUserInfo()
    }

    fun refreshUserInfo() {
        view?.setUserInfo()
    }

    /**
     * Decision order: force reports the button and stops with no toast or dialog; null info toasts
     * and reports false; otherwise isNeedUpdate decides. For example, info present with
     * isNeedUpdate true reports true and goes on to post the update fragment.
     */
    private val updateListener: UpdateCheckListener = object : UpdateCheckListener {
        override fun onUpdateChecked(info: AppUpdateInfo?, force: Boolean) {
            // Removing itself first makes the listener one-shot, matching the add in checkUpdate.
            AppUpdateManager.getInstance().removeListener(updateListener)
            if (force) {
                SettingEvents.reportUpdateBtn(true)
                return
            }
            if (info == null) {
                ToastUtil.show(GameCenterApplication.getApplication(), R.string.toast_no_update_tips)
                SettingEvents.reportUpdateBtn(false)
                return
            } else {
                val needUpdate = AppUpdateManager.isNeedUpdate(info)
                SettingEvents.reportUpdateBtn(needUpdate)
                if (!needUpdate) {
                    ToastUtil.show(GameCenterApplication.getApplication(), R.string.toast_no_update_tips)
                    return
                }
            }

            if (updateFrm == null) {
                updateFrm = UpdateFrm.getUpdateFrm("ME")
            }
            // The fragment is handed off through the default EventBus rather than shown by this
            // presenter.
            val event = ShowUpdateEvent()
            event.frm = updateFrm
            EventBus.getDefault().post(event)
        }
    }

    private val taskListener = object : TaskListListener {
        // A null or empty list forces the limited state whatever flag is passed; for example,
        // limited false with an empty list still shows limited.
        override fun onTaskList(limited: Boolean, list: ArrayList<Any>?) {
            if (list == null || list.isEmpty()) {
                showTaskLimited(true)
            } else {
                showTaskLimited(limited)
            }
        }

        override fun onTaskInfo(info: UserTaskInfo?) {
            if (info != null) {
                showTaskInfo(info)
            }
        }

        override fun onTaskFailed() {
            // A failed task load also falls back to the limited state.
            showTaskLimited(true)
        }
    }

    init {
        this.activity = activity
        ListDataManager.getInstance().listener = recentListener
        UserManager.getInstance()
        LoginListenerManager.getInstance().addListener(loginListener)
        // This is decided once, at construction: with tasks on (as they are until a load turns
        // them off), onResume shows the loaded task state or asks for it.
        needTaskLoad = TaskManager.getInstance().isTaskEnabled
        if (needTaskLoad) {
            TaskManager.getInstance().addListener(taskListener)
        }
    }

    /**
     * Shows the cash text and score; null leaves the view unchanged, so a listener delivering null
     * info has no effect.
     */
    fun showTaskInfo(info: UserTaskInfo?) {
        if (info != null) {
            view?.setTaskInfo(info.cash_show, info.score)
        }
    }

    fun showTaskLimited(limited: Boolean) {
        view?.setTaskIsLimited(limited)
    }
}
