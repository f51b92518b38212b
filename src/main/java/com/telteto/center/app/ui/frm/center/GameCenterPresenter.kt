/*
 * Drives the game-center screen: loadData shows a loading dialog, shows the current user and asks
 * the page loader for modules. The loader answers through one shared callback, which turns each
 * module into a GameListFrm tab and then passes the full result to the view. Login callbacks,
 * token-invalid events and recent-game updates each push fresh data to the view, and install and
 * delete events forward a non-empty package name. A failed load or a non-positive result shows a
 * tap-to-refresh view, and refreshData hides it and reloads through the same callback.
 */
package com.telteto.center.app.ui.frm.center

import android.app.Activity
import android.os.Bundle
import android.text.TextUtils
import androidx.fragment.app.Fragment
import com.belsanex.analytics.EventReporter
import com.belsanex.base.AppAnalytics
import com.belsanex.base.annotation.ActivityAnnotation
import com.belsanex.base.ui.BasePresenter
import com.belsanex.base.util.Logger
import com.belsanex.login.GameUserMgr
import com.belsanex.login.LoginListener
import com.belsanex.login.event.TokenInvalidEvent
import com.belsanex.network.constant.NetworkConstants as NetConstant
import com.telteto.center.app.data.GameListLoader
import com.telteto.center.app.data.recent.ListDataListener
import com.telteto.center.app.data.recent.RecentGameManager
import com.telteto.center.app.event.ApkInstallEvent
import com.telteto.center.app.event.DeleteEvent
import com.telteto.center.app.model.GameItem
import com.telteto.center.app.model.ModuleList
import com.telteto.center.app.ui.frm.list.GameListFrm
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Each instance registers with RecentGameManager and GameUserMgr in init. onDestroy removes both
 * listeners and releases the page loader.
 */
@ActivityAnnotation
class GameCenterPresenter(context: Activity?, iView: GameCenterContract.GameCenterView?) :
        BasePresenter<GameCenterContract.GameCenterView>(iView), GameCenterContract.GameCenterPresenter {

    /**
     * Used only to launch login, and set to null in onDestroy, so login after destruction passes a
     * null activity.
     */
    private var activity: Activity? = null

    /**
     * Filled only by onModules, which only adds GameListFrm instances, so the cast in onDestroy
     * holds; it stays null if no module list ever arrived.
     */
    private var fragments: ArrayList<Fragment>? = null
    /**
     * Makes the page-show report fire once per presenter, on the first positive result rather than
     * on every refresh.
     */
    private var isFirstLoad: Boolean = true
    /**
     * Only recent-game results reach the view; loading-state and load-more callbacks are
     * deliberately ignored here.
     */
    private val recentlyListener = object : ListDataListener {
        override fun onLoadingChanged(isLoading: Boolean) {
        }

        override fun onMoreLoaded(datas: List<GameItem>?) {
        }

        override fun onRecentLoaded(recentlys: List<GameItem>?) {
            view?.setRecentlyList(recentlys)
        }
    }
    /**
     * Success, cancel and response all refresh the shown user, progress does so only while logged
     * in, and failure only logs.
     */
    private val loginListener = object : LoginListener() {
        override fun onStateChanged(type: Int, isLogin: Boolean) {
            super.onStateChanged(type, isLogin)
            //即成功了
            Logger.log("GameCenterFrmPresenter", "onLoginOrBindSuc -> type:$type, is login:$isLogin")
            updateUser()

            // Reported on every state change, whatever the value of isLogin.
            AppAnalytics.reportLoginSuccess()

        }

        override fun onFailed(type: Int, isLogin: Boolean, status: Int, msg: String?) {
            super.onFailed(type, isLogin, status, msg)
            Logger.log("GameCenterFrmPresenter", "onLoginOrBindFail -> type:$type, is login:$isLogin, status:$status, msg:$msg")

        }

        override fun onProgress(type: String?, isLogin: Boolean, msg: String?, status: Int) {
            super.onProgress(type, isLogin, msg, status)
            Logger.log("GameCenterFrmPresenter", "onUserInfoUpdate -> type:$type")
            if (isLogin) {
                updateUser()
            }

        }

        override fun onCancel() {
            super.onCancel()
            Logger.log("GameCenterFrmPresenter", "onLogout -> ")
            updateUser()
        }

        override fun onResponse(isLogin: Boolean, status: Int, msg: String?) {
            super.onResponse(isLogin, status, msg)
            updateUser()
        }
    }

    private val pageLoader: GameListLoader?
    private val loadCallback: GameListLoader.LoadCallback

    companion object {

    }

    init {
        this.activity = context
        RecentGameManager.getInstance().addListener(recentlyListener)
        pageLoader = GameListLoader(NetConstant.PAGE_ID)
        GameUserMgr.getInstance().addListener(loginListener)

        // load and refresh share this callback, so both end in the same tab building and result
        // handling.
        loadCallback = object : GameListLoader.LoadCallback {

            override fun onModules(modules: List<ModuleList>?) {
                // A null or empty module list leaves the existing tabs and fragments untouched.
                if (modules.isNullOrEmpty()) return
                val keys = ArrayList<String>()
                val values = ArrayList<Fragment>()
                modules.forEach {
                    keys.add(it.title)
                    val fragment = GameListFrm()
                    val bundle = Bundle()
                    // This key must match KEY in GameListFrm, or the tab loads a null module.
                    bundle.putParcelable("module_list", it)
                    fragment.arguments = bundle
                    values.add(fragment)
                }
                // keys and values are filled in step, so the title at index i labels the fragment
                // at index i.
                fragments = values
                view?.setClassifyList(keys.toTypedArray(), values.toTypedArray())

            }

            override fun onResult(modules: List<ModuleList>?, selectModule: ModuleList?, result: Int) {
                handleModuleResult(modules, selectModule, result)

            }

            override fun onError() {

                // An error is handled like a result of 0, which shows the tap-to-refresh view.
                handleModuleResult(null, null, 0)

            }
        }

    }


    override fun onDestroy() {
        RecentGameManager.getInstance().removeListener(recentlyListener)
        pageLoader?.release()

        GameUserMgr.getInstance().removeListener(loginListener)
        activity = null

        // Each tab's adapter is destroyed here as well as in the tab's own onDestroy; clear is
        // harmless when run twice.
        fragments?.forEach {
            (it as GameListFrm).clear()
        }
        super.onDestroy()
    }

    override fun login() {
        GameUserMgr.getInstance().launchLogin(activity, "main_login")
    }

    override fun loadData() {
        // The dialog shown here is hidden by handleModuleResult on success and on error alike.
        view?.showLoadingDialog()
        updateUser()
        pageLoader?.load(loadCallback)

    }

    /**
     * Shows the logged-in user on the view, or clears it when nobody is logged in.
     */
    private fun updateUser() {
        if (GameUserMgr.getInstance().isLoggedIn) {
            view?.setGameCenterUser(GameUserMgr.getInstance().getCurrentUser())
        } else {
            view?.setGameCenterUser(null)
        }
    }


    private fun hideRefresh() {
        view?.hideTapRefreshLv()
    }

    override fun refreshData() {
        Logger.log("GameCenterFrmPresenter", "on refresh")
        // Unlike loadData, a refresh shows no loading dialog; it only hides the tap-to-refresh
        // view before reloading.
        hideRefresh()
        pageLoader?.refresh(loadCallback)

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceiveTokenInvalid(e: TokenInvalidEvent?) {
        Logger.log("GameCenterFrmPresenter", "on receive token invalid event.")
        // A null event is still logged but changes nothing.
        if (e == null) return
        updateUser()

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onGameApkInstall(event: ApkInstallEvent?) {
        if (event != null && !TextUtils.isEmpty(event.packageName)) {
            view?.onGameApkInstall(event.packageName)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceiveDelete(event: DeleteEvent?) {
        if (event == null) return
        val packageName = event.packageName
        if (TextUtils.isEmpty(packageName)) return
        view?.onReceiveDelete(packageName)
    }

    /**
     * Example: onError passes result 0, so the tap-to-refresh view is shown; a result of 3 hides
     * it, hands everything to setAllInfo and reloads recent games.
     */
    private fun handleModuleResult(modules: List<ModuleList>?, selectModule: ModuleList?, result: Int) {
        view?.hideLoadingDialog()
        if (view != null) {
            if (result <= 0) {
                view?.showTapRefreshLv()

            } else {
                hideRefresh()
                // view was checked non-null just above.
                view!!.setAllInfo(modules, selectModule, result)
                RecentGameManager.getInstance().refresh()
                if (isFirstLoad) {
                    isFirstLoad = false
                    //上报打开新的页面
                    EventReporter.reportPageShow("main")
                }

            }
        }

    }


}
