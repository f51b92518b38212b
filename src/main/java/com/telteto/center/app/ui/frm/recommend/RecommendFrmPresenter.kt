/*
 * Drives the recommend screen: it loads a module game list through GameListLoader and then shows
 * either a single display item from GameDataHolder as a big banner or the full module list with
 * recent games. Results reach the view through loader callbacks, a paging listener and a
 * recent-games listener. Login changes and EventBus events for invalid tokens, APK installs and
 * deletes also update the view. Listeners are registered in init and removed in detach, and
 * loadData or onRefreshClick must run before a callback can dismiss the loading dialog they
 * create.
 */
package com.telteto.center.app.ui.frm.recommend

import android.app.Activity
import android.text.TextUtils
import com.belsanex.analytics.EventReporter
import com.belsanex.base.GlobalState
import com.belsanex.base.annotation.ActivityAnnotation
import com.belsanex.base.ui.BasePresenter
import com.belsanex.base.ui.dialog.LoadingDialog
import com.belsanex.base.util.Logger
import com.belsanex.login.GameUserMgr
import com.belsanex.login.LoginListener
import com.belsanex.login.event.TokenInvalidEvent
import com.telteto.center.app.data.GameDataHolder
import com.telteto.center.app.data.GameListDataSource
import com.telteto.center.app.data.GameListLoader
import com.telteto.center.app.download.apk.ApkChecker
import com.telteto.center.app.helper.ActionHelper
import com.telteto.center.app.data.recent.ListDataListener
import com.telteto.center.app.data.recent.RecentGameManager
import com.telteto.center.app.event.ApkInstallEvent
import com.telteto.center.app.event.DeleteEvent
import com.telteto.center.app.model.GameItem
import com.telteto.center.app.model.ModuleList
import com.telteto.center.app.web.GameJumper
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

@ActivityAnnotation
class RecommendFrmPresenter(private var mActivity: Activity?, recommendFrm: RecommendContract.RecommendView) :
    BasePresenter<RecommendContract.RecommendView>(recommendFrm), RecommendContract.RecommendPresenter {

    private var loadingDialog: LoadingDialog? = null
    /**
     * Shared by the list path and showBanner, so the page-show event is sent at most once per
     * presenter, whichever path shows content first.
     */
    private var firstExposure: Boolean = true

    /**
     * Receives pages fetched by loadMore and appends them to what the view already shows.
     */
    private val gameListListener = object : GameListDataSource.GameListListener {
        override fun onLoaded(list: List<GameItem>?) {
            view?.addAllGameList(list)
        }
    }

    private val recentListListener = object : ListDataListener {
        override fun onEmpty(list: List<GameItem>?) {}

        override fun onChanged(changed: Boolean) {}

        override fun onLoaded(list: List<GameItem>?) {
            view?.setRecentlyList(list)
        }
    }
    

    /**
     * Every login, logout, progress or response callback ends in refreshUserState, so the user
     * header follows GameUserMgr's current state rather than the callback's arguments.
     */
    private val loginListener = object : LoginListener() {
        override fun onStateChanged(from: Int, state: Boolean) {
            super.onStateChanged(from, state)
            Logger.d(TAG, "onLoginOrBindSuc -> type:$from, is login:$state")
            refreshUserState()
            GlobalState.onLoginSuccess()
        }

        override fun onFailed(from: Int, bind: Boolean, code: Int, msg: String?) {
            super.onFailed(from, bind, code, msg)
            Logger.d(TAG, "onLoginOrBindFail -> type:$from, is login:$bind, status:$code, msg:$msg")
        }

        override fun onProgress(target: String?, isLogin: Boolean, from: String?, progress: Int) {
            super.onProgress(target, isLogin, from, progress)
            Logger.d(TAG, "onUserInfoUpdate -> type:$target")
            if (isLogin) {
                refreshUserState()
            }
        }

        override fun onCancel() {
            super.onCancel()
            Logger.d(TAG, "onLogout -> ")
            refreshUserState()
        }

        override fun onResponse(isLogin: Boolean, code: Int, msg: String?) {
            super.onResponse(isLogin, code, msg)
            refreshUserState()
        }
    }

    private var gameListLoader: GameListLoader? = GameListLoader(MODULE_GAME_LIST_JSON_ID)

    private val loadCallback = object : GameListLoader.LoadCallback {
        override fun onEmpty(moduleList: MutableList<ModuleList>?) {
        }

        // A display item in GameDataHolder takes priority: the screen shows only the banner and
        // skips the list, its exposure report and the recent refresh.
        override fun onSuccess(adList: MutableList<ModuleList>?, moduleList: ModuleList?, size: Int) {
            val bannerGameItem = GameDataHolder.instance.getDisplayGameItem()
            if (bannerGameItem != null) {
                RecommendFrmPresenter.showBanner(this@RecommendFrmPresenter, bannerGameItem)
            } else {
                view?.hideBigDisplay()
                view?.hideTapRefreshLv()
                view?.showRvTop()
                view?.setAllInfo(adList, moduleList, size)

                reportExposure()

                // Recent games are refreshed only on the list path, and the result comes back
                // through recentListListener.onLoaded.
                RecentGameManager.getInstance().refresh()
            }
            // Runs on both branches, so the dialog closes whether the banner or the list was
            // shown.
            loadingDialog?.dismiss()
        }

        // Failure still tries the banner; with a null item showBanner shows tap-to-refresh and
        // reports nothing, and the branch below hides the banner and the list.
        override fun onFailure() {
            val bannerGameItem = GameDataHolder.instance.getDisplayGameItem()
            RecommendFrmPresenter.showBanner(this@RecommendFrmPresenter, bannerGameItem)

            if (bannerGameItem == null) {
                view?.hideBigDisplay()
                view?.hideRecyclerView()
                view?.showTapRefreshLv()
            }
            loadingDialog?.dismiss()
        }
    }

    /**
     * The login and recent listeners are added here and removed in detach; the paging listener is
     * attached to the loader's data source.
     */
    init {

        gameListLoader?.gameListDataSource?.setListener(gameListListener)

        RecentGameManager.getInstance().addListener(recentListListener)

        GameUserMgr.getInstance().registerListener(loginListener)
    }

    /**
     * Clears the activity and the display click source, detaches the loader and unregisters the
     * login and recent listeners before the base detach runs.
     */
    override fun detach() {
        mActivity = null
        loadingDialog?.release()
        gameListLoader?.detach()

        GameDataHolder.instance.displayClickSource = null

        GameUserMgr.getInstance().unregisterListener(loginListener)
        RecentGameManager.getInstance().removeListener(recentListListener)

        super.detach()
    }

    override fun loadData() {
        // The dialog is created before loading starts so that whichever callback fires can dismiss
        // it, and the user header is filled without waiting for the list.
        loadingDialog = LoadingDialog.showDialog()
        refreshUserState()

        gameListLoader?.load(loadCallback)
    }

    private fun reportExposure() {
        if (firstExposure) {
            firstExposure = false
            EventReporter.reportPageShow("recommend")
        }
    }

    /**
     * Does nothing when GameDataHolder has no display item.
     */
    override fun onFantasyClick() {

        val gameItem = GameDataHolder.instance.getDisplayGameItem()

        if (gameItem == null) {
            return
        }

        // APK games go to the download prompt, as the banners' APK games do, without a GameJumper
        // jump.
        if (ApkChecker.isApkGame(gameItem)) {
            ActionHelper.handleApkGameClick(mActivity, gameItem)
            return
        }

        // Non-APK items jump with the click source stored in GameDataHolder, which detach sets to
        // null.
        GameJumper.jump(mActivity, GameDataHolder.instance.displayClickSource, gameItem)
    }

    override fun onLoginClick() {
        GameUserMgr.getInstance().login(mActivity, "recommend_login")
    }

    override fun onRefreshClick() {
        // The old dialog is dismissed and released before a new one is shown, so repeated taps do
        // not leave dialogs stacked.
        loadingDialog?.dismiss()
        loadingDialog?.release()
        loadingDialog = LoadingDialog.showDialog()
        view?.hideTapRefreshLv()

        // Uses reload rather than load, with the same callback as loadData.
        gameListLoader?.reload(loadCallback)
    }

    override fun loadMore() {
        gameListLoader?.gameListDataSource?.loadMore()
    }

    override fun hasMore(): Boolean {
        // Reports no more pages when the loader or its data source is null.
        return gameListLoader?.gameListDataSource?.hasMore() ?: false
    }

    /**
     * A logged-out state passes null so the view can show its empty user header.
     */
    private fun refreshUserState() {
        val state = GameUserMgr.getInstance().isLogin()
        if (state) {
            view?.setGameCenterUser(GameUserMgr.getInstance().getUser())
        } else {
            view?.setGameCenterUser(null)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceiveTokenInvalid(event: TokenInvalidEvent?) {
        Logger.d(TAG, "on receive token invalid event.")
        if (event == null) return
        refreshUserState()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onGameApkInstall(event: ApkInstallEvent?) {
        // Install events without a package name are dropped before they reach the view.
        if (event == null || TextUtils.isEmpty(event.packageName)) {
            return
        }
        view?.onGameApkInstall(event.packageName)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceiveDelete(event: DeleteEvent?) {
        if (event == null) return
        val pkgName = event.packageName
        // As with installs, delete events with an empty package name are ignored.
        if (TextUtils.isEmpty(pkgName)) return
        view?.onReceiveDelete(pkgName)
    }

    private companion object {
        const val TAG = "RecommendFrmPresenter"
        const val MODULE_GAME_LIST_JSON_ID = "5"

        @JvmStatic
        private fun showBanner(presenter: RecommendFrmPresenter, gameItem: GameItem?) {
            // The banner URL is preferred and the icon URL is the fallback; for example, an empty
            // bannerUrl with a non-empty iconUrl shows the icon, and a null item leaves both null.
            var backgroundIconUrl = gameItem?.bannerUrl
            if (backgroundIconUrl.isNullOrEmpty()) {
                backgroundIconUrl = gameItem?.iconUrl
            }
            // With no image, tap-to-refresh is shown; the list and top area are hidden on both
            // branches.
            if (backgroundIconUrl.isNullOrEmpty()) {
                presenter.view?.showTapRefreshLv()
                presenter.view?.hideBigDisplay()
                presenter.view?.hideRecyclerView()
                presenter.view?.hideRvTop()
            } else {
                presenter.view?.setImg(backgroundIconUrl)
                presenter.view?.hideTapRefreshLv()
                presenter.view?.hideRecyclerView()
                presenter.view?.hideRvTop()
            }

            // Exposure is reported whenever an item exists, even if it had no image to show.
            if (gameItem != null) {
                presenter.reportExposure()
            }
        }
    }
}
