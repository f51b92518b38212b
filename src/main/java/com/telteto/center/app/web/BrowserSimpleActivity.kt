/*
 * Hosts a web page or web game in a MultiBrowserTab and adds game-task features on top: play-time
 * progress, a guide mask, an exit ad and load/play-time analytics. onCreate picks the layout from
 * the launch type, builds views, reads intent extras (URL, module, game item, flags), replays any
 * saved state and only then creates the tab and loads the URL. Page events come back through one
 * SlotContract listener, which feeds WebReportLogic and GoldCoinController. Task data is written
 * into the process-wide GameplayTaskLogic singleton during setup and cleared in onDestroy. Leaving
 * goes through onBtnBack, which either finishes directly or routes through the interstitial ad
 * flow.
 */
package com.telteto.center.app.web

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Bundle
import android.text.TextUtils
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.webkit.WebChromeClient
import android.widget.FrameLayout
import android.widget.TextView
import com.belsanex.ad.AdManager
import com.belsanex.analytics.AnalyticsClient
import com.belsanex.analytics.report.Analytics
import com.belsanex.base.AppAnalytics
import com.belsanex.base.annotation.ActivityAnnotation
import com.belsanex.base.ui.dialog.SecondDialog
import com.belsanex.base.util.Logger
import com.belsanex.base.util.PackageUtil
import com.belsanex.base.util.PrefUtil
import com.belsanex.base.util.ToastUtil
import com.belsanex.base.util.UrlUtil
import com.belsanex.login.UserManager
import com.belsanex.login.base.BaseSaveInfoActivity
import com.belsanex.login.manager.LoginManager
import com.belsanex.task.TaskManager
import com.belsanex.task.api.RewardApi
import com.belsanex.task.event.QuitBrowserEvent
import com.belsanex.task.logic.gameplay.GamePlayHelper
import com.belsanex.task.logic.gameplay.GameplayTaskLogic
import com.belsanex.task.logic.gameplay.reward.ShareRewardLogic
import com.ixnobex.library.base.util.thread.TaskRunner
import com.telteto.center.app.R
import com.telteto.center.app.app.ActivityTracker
import com.telteto.center.app.event.CloseActEvent
import com.telteto.center.app.model.GameItem
import com.telteto.center.app.model.ModuleList
import com.telteto.center.app.report.WebReportLogic
import com.telteto.center.app.web.broswer.logic.GoldCoinController
import com.telteto.center.app.web.broswer.logic.OvalMaskLogic
import com.telteto.center.app.web.broswer.manager.FullScreenManager
import com.telteto.center.app.web.broswer.tab.MultiBrowserTab
import com.telteto.center.app.web.broswer.tab.WebFullScreenHelper
import com.telteto.center.app.widget.BrowserTopMenuView
import com.telteto.center.app.widget.OvalProgressView
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

@ActivityAnnotation
open class BrowserSimpleActivity : BaseSaveInfoActivity(), View.OnClickListener {

    /**
     * Launch type from the intent; an empty or missing value becomes normal, and only normal mode
     * has a title bar, back and share buttons.
     */
    private var mBrowserType: String? = BrowserTypeNormal

    private var mTitleTv: TextView? = null
    private var mRetryTipsView: View? = null
    private var mCustomViewFl: FrameLayout? = null
    private var mBrowserTopMenuView: BrowserTopMenuView? = null
    private var mBrowserOvalMaskLogic: OvalMaskLogic? = null
    private var mSecondDialog: SecondDialog? = null

    /**
     * Created eagerly, so every use goes through safe calls; mCustomView is non-null while a page
     * element is shown full screen.
     */
    private var mWebFullScreenHelper: WebFullScreenHelper? = WebFullScreenHelper()
    protected var mPageMultiBrowserTab: MultiBrowserTab? = null
    protected var mUrl: String? = null

    private var mWebReportLogic: WebReportLogic? = null
    private var mWebGamePlayTimeLogic: GoldCoinController? = null

    /**
     * True only when both a module and a game item were supplied, by intent or saved state; this
     * gates the gold-coin controller, the exit dialog and the load-duration event.
     */
    private var isGameMode = false
    /**
     * Set by the launcher that passes only a game item; such games finish through
     * TaskManager.onGameTaskFinish and report play time on exit rather than in onDestroy.
     */
    private var isGameForTask = false
    /**
     * When true the URL is loaded through loadUrlWithParams and, outside game mode, the top menu
     * is hidden.
     */
    private var isWithParam = false

    /**
     * Holds Configuration.ORIENTATION_PORTRAIT (1) or ORIENTATION_LANDSCAPE (2), taken from the
     * URL's ori parameter; the progress bar and top menu use it to pick the edge they align to.
     */
    private var mOri = 1

    /**
     * The call order matters: initView must run before initArguments, because the game-play setup
     * uses the top menu and mask logic it creates; initArguments must set mUrl before initBrowser
     * loads it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val type = intent.getStringExtra(BROWSER_TYPE_KEY)
        if (TextUtils.equals(BrowserTypeFullScreen, type)) {
            setFullScreen()
            setContentView(R.layout.activity_browser_simple_full_screen)
        } else {
            setContentView(R.layout.activity_browser_simple)
        }

        mBrowserType = type
        if (TextUtils.isEmpty(mBrowserType)) {
            mBrowserType = BrowserTypeNormal
        }

        initWebReportLogic()
        // Report fields are reset and the start time stamped before any page loads, so the load
        // duration in onPageFinished is measured from activity creation.
        val reportLogic = mWebReportLogic!!
        reportLogic.mIsProgressFinished = false
        reportLogic.mIsLoadFail = false
        reportLogic.mIsFirstLoad = true
        reportLogic.mLoadEndTime = 0L
        reportLogic.mPlayTime = 0L
        reportLogic.mStartTime = System.currentTimeMillis()

        initView()

        //初始化定时任务 ui
        initArguments()

        // With a saved bundle this repeats the game-play setup using the saved module and game
        // item, overriding the values just read from the intent.
        restoreInstanceState(savedInstanceState)

        //init web
        initBrowser()

        // The exit interstitial is requested early so it has a chance to be ready when the user
        // leaves.
        if (isShowForAd()) {
            AdManager.getInstance().loadAd(this, "game_page_game_exit_interstitial")
        }
    }

    /**
     * Each step consumes the back press and returns, in priority order: ad-capable game session,
     * full-screen page element, web history, exit dialog, and finally the default finish.
     */
    override fun onBackPressed() {

        // In game mode with a live controller, back is ignored entirely while GoldCoinController
        // reports an ad available.
        if (isGameMode && mWebGamePlayTimeLogic != null  && GoldCoinController.isAdAvailable()) {
            return
        }


        try {
            if (mWebFullScreenHelper?.mCustomView != null) {
                mWebFullScreenHelper?.hideCustomView(this)
                return
            }

            if (null != mPageMultiBrowserTab) {
                if (mPageMultiBrowserTab!!.goBack()) {
                    return
                }
            }

            if (isShowForAd()) {
                showSecondDialog()
                return
            }

            super.onBackPressed()
        } catch (ex: IllegalStateException) {
            Logger.error(ex)
        }

    }

    /**
     * The dialog is built once and reused on later back presses; confirming dismisses it and runs
     * the same exit path as the close button, including the ad flow.
     */
    private fun showSecondDialog() {
        if (mSecondDialog == null) {
            mSecondDialog = SecondDialog(this).apply {
                this.mTitleTv.text = this.mContext.getString(2131689536)
                this.mSureTv.text = this.mContext.getString(2131689535)
                this.mCancelTv.text = this.mContext.getString(2131689915)
                this.mSureClickCallback = object: SecondDialog.ClickCallback {
                    override fun onSureClick() {
                        mSecondDialog?.dismissDialog()
                        onBtnBack()
                    }
                }
            }
        }

        mSecondDialog?.showDialog()
    }

    /**
     * super.onPause is guarded so a failure there still lets the tab pause and the play-time
     * counter stop.
     */
    override fun onPause() {
        try {
            super.onPause()
        } catch (ex: Exception) {
            Logger.error(ex)
        }

        if (null != mPageMultiBrowserTab) {
            mPageMultiBrowserTab!!.onPause()
            mPageMultiBrowserTab!!.pauseTimers()
        }

        // Counting stops here and is not restarted in onResume; it resumes through onPageLoaded,
        // either on the next successful page finish or on the next touch when the controller flags
        // mNeedResume.
        mWebGamePlayTimeLogic?.stopCount()
    }

    override fun onResume() {
        try {
            super.onResume()
        } catch (ex: Exception) {
            Logger.error(ex)
        }

        if (null != mPageMultiBrowserTab) {
            mPageMultiBrowserTab!!.onResume()
        }
    }


    /**
     * Reads all launch extras, derives game mode, fixes the screen orientation from the URL, then
     * hands the same values to the report logic and to the game-play setup.
     */
    private fun initArguments() {
        val intent = this.intent ?: return

        mUrl = intent.getStringExtra(BUNDLE_KEY_URL)
        val module = intent.getParcelableExtra<ModuleList>(MODULE)
        val gameItem = intent.getParcelableExtra<GameItem>(GAME_ITEM)
        val from = intent.getStringExtra(FROM)
        val pageId = intent.getStringExtra(PAGE_ID)
        isGameForTask = intent.getBooleanExtra(IS_FOR_TASK, false)
        isWithParam = intent.getBooleanExtra(IS_WITH_PARAM, false)


        // For example, the launcher with only a game item gives isGameMode false and isGameForTask
        // true, while the launchers with module and game item give isGameMode true when both are
        // non-null.
        isGameMode = (module != null && gameItem != null)

        setCurUrlOrientation()

        //上报时长
        initWebReportLogic()
        mWebReportLogic!!.setData(module, gameItem, from, pageId)

        if (isGameForTask) {
            mWebReportLogic!!.mIsGameForTask = true
        }

        initGamePlayTaskLogic(module, gameItem, from, pageId)

    }

    /**
     * The single callback object for the browser tab; it is also handed to the full-screen helper
     * so custom views report back to the same place.
     */
    private val mBrowserLoadEventListener: SlotContract = object : SlotContract {

        override fun onPageStarted() {
            if (null != mRetryTipsView) {
                mRetryTipsView?.visibility = View.GONE
            }
        }

        // Only the first successful load is measured. With module and game item it logs
        // web_game_load_dur (start 1000 ms, end 3500 ms gives time 2500) and registers the report
        // lifecycle callback; a task-only game just records the end time. Any successful finish
        // then starts the play-time counter.
        override fun onPageFinished() {
            initWebReportLogic()

            val reportLogic = mWebReportLogic!!
            val moduleList = reportLogic.mModuleList
            val gameItem = reportLogic.mGameItem
            if (moduleList != null && gameItem != null) {
                if (reportLogic.mIsFirstLoad && reportLogic.isLoadSuccess()) {
                    reportLogic.mIsFirstLoad = false
                    reportLogic.mLoadEndTime = System.currentTimeMillis()
                    val loadDuration = reportLogic.mLoadEndTime - reportLogic.mStartTime
                    reportLogic.mPlayTime = 0L
                    ActivityTracker.getInstance().addListener(reportLogic.mLifecycleCallback)
                    AnalyticsClient.Companion.getInstance()
                    AnalyticsClient.onEvent("web_game_load_dur", "time", loadDuration.toString(),
                            "from", reportLogic.mFrom, "resource_id", gameItem.gameId,
                            "resource_name", gameItem.gameName, "module_id", moduleList.moduleId.toString(),
                            "module_name", moduleList.moduleName, "module_loc", moduleList.moduleLoc.toString(),
                            "whereat", gameItem.whereat, "pageId", reportLogic.mPageId)
                }
            } else if (reportLogic.mIsGameForTask && reportLogic.mIsFirstLoad) {
                reportLogic.mIsFirstLoad = false
                reportLogic.mLoadEndTime = System.currentTimeMillis()
            }

            if (mWebReportLogic?.isLoadSuccess() == true && mWebGamePlayTimeLogic != null) {
                mWebGamePlayTimeLogic?.onPageLoaded()
            }
        }

        override fun onReceivedTitle(title: String) {
            // The intent title wins: the page title is used only while the title view is empty,
            // and full-screen mode is skipped because it has no title view.
            if (!TextUtils.isEmpty(title) && !mBrowserType.equals(BrowserTypeFullScreen)) {
                if (TextUtils.isEmpty(mTitleTv!!.text.toString())) {
                    mTitleTv?.text = title
                }
            }
        }

        // Marks the load as failed for reporting and shows the retry view, whose click calls
        // refresh.
        override fun onReceivedError() {
            initWebReportLogic()

            mWebReportLogic!!.mIsLoadFail = true
            mRetryTipsView!!.visibility = View.VISIBLE
        }

        // Progress of 100 or more marks the page as fully loaded for the report logic.
        override fun onProgressChanged(progress: Int) {
            initWebReportLogic()

            if (progress >= 100) {
                mWebReportLogic!!.mIsProgressFinished = true
            }
        }

        // The orientation comes from the URL's ori parameter: "2" shows the element in landscape,
        // anything else including a missing value shows it in portrait.
        override fun onShowCustomView(view: View, callback: WebChromeClient.CustomViewCallback) {
            Logger.debug(TAG, "onShowCustomView -> url :" + mUrl)

            setCurUrlOrientation()
            mWebFullScreenHelper?.let {
                val ori = UrlUtil.getParam(mUrl, "ori")
                val orientation = if (ori == "2") {
                    ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                } else {
                    ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                }

                it.showCustomView(this@BrowserSimpleActivity, mCustomViewFl, mBrowserLoadEventListener,
                        view, orientation, callback)
            }

        }

        override fun onHideCustomView() {
            mWebFullScreenHelper?.hideCustomView(this@BrowserSimpleActivity)
        }

        // Touch drives the idle timer for play-time counting and only matters once the controller
        // has started. Any other action, such as a move, is ignored.
        override fun onTouchEvent(event: MotionEvent?) {
            if (mWebGamePlayTimeLogic == null) {
                return
            }

            val timeLogic = mWebGamePlayTimeLogic!!
            if (event == null || !timeLogic.mIsStarted) {
                return
            }

            // A finger down cancels the pending idle runnable and resumes counting if it had been
            // stopped and needs resuming.
            if (event.action == MotionEvent.ACTION_DOWN) {
                timeLogic.mIsTouched = true
                timeLogic.mIsTouchUp = false
                TaskRunner.removeCallbacks(timeLogic.mIdleRunnable)
                if (!timeLogic.mIsCounting && timeLogic.mNeedResume) {
                    timeLogic.onPageLoaded()
                }
                return
            }

            if (MotionEvent.ACTION_UP == event.action) {
                // restart the idle timeout once the finger is lifted
                timeLogic.mIsTouchUp = true
                TaskRunner.removeCallbacks(timeLogic.mIdleRunnable)
                // While the user keeps touching, each down cancels this delay again; only 5
                // seconds without a new touch let the idle runnable run.
                TaskRunner.postDelayed(timeLogic.mIdleRunnable, 5000L)
            }
        }
    }

    /**
     * The gold-coin controller is created only when every check passes: game mode, tasks enabled,
     * a current task, a non-guest logged-in user, and not a task game. In every other branch the
     * progress bar is hidden; the top menu is hidden when the controller exists or when a non-game
     * page is loaded with parameters.
     */
    private fun initGamePlayTaskLogic(module: ModuleList?, gameItem: GameItem?, from: String?, pageId: String?) {

        val mainTaskProgressBar: OvalProgressView? = findViewById(R.id.main_task_progress_bar)

        var isHideBrowserMenu = false
        if (isGameMode) {
            TaskManager.getInstance()
            if (!TaskManager.isTaskDisabled() && GameplayTaskLogic.getInstance().currentTask != null) {
                UserManager.Companion.getInstance()
                if (!LoginManager.getInstance().isGuest()) {
                    UserManager.Companion.getInstance()
                    if (LoginManager.getInstance().isLogin() && !isGameForTask) {

                        val timeLogic = GoldCoinController()
                        mWebGamePlayTimeLogic = timeLogic
                        val ori = mOri
                        timeLogic.mProgressView = mainTaskProgressBar
                        timeLogic.mActivity = this
                        timeLogic.mGameItem = gameItem
                        timeLogic.mModuleList = module
                        val progressView = timeLogic.mProgressView
                        if (progressView != null) {
                            progressView.setCustomClickListener(
                                    GoldCoinController.ProgressClickListener(timeLogic, this))
                        }

                        val taskLogic = GameplayTaskLogic.getInstance()
                        val resourceId = gameItem?.gameId
                        val resourceName = gameItem?.gameName
                        val whereat = gameItem?.whereat
                        val moduleName = module?.moduleName
                        val moduleId: Int? = module?.moduleId
                        val moduleLoc: Int? = module?.moduleLoc
                        val taskCallback = GoldCoinController.TaskUpdateCallback(timeLogic)
                        // These fields live on a process-wide singleton, so they outlive this
                        // activity until onDestroy clears them.
                        taskLogic.playHelper = GamePlayHelper(this)
                        taskLogic.taskCallback = taskCallback
                        taskLogic.from = from
                        taskLogic.pageId = pageId
                        taskLogic.resourceId = resourceId
                        taskLogic.resourceName = resourceName
                        taskLogic.whereat = whereat
                        taskLogic.moduleName = moduleName
                        taskLogic.moduleId = moduleId
                        taskLogic.moduleLoc = moduleLoc
                        timeLogic.mFinishedCount = GameplayTaskLogic.getInstance().getFinishedCount()

                        if (mainTaskProgressBar != null) {
                            mainTaskProgressBar.screenOrientation = ori
                            if (mainTaskProgressBar.mNeedAlign) {
                                mainTaskProgressBar.mNeedAlign = false
                                // 1 and 2 are the portrait and landscape values taken from mOri:
                                // portrait pins the bar to the left edge, landscape to the right.
                                // The alignment happens once, while mNeedAlign is set.
                                if (mainTaskProgressBar.screenOrientation == 1) {
                                    mainTaskProgressBar.placeAtLeftEdge()
                                } else if (mainTaskProgressBar.screenOrientation == 2) {
                                    mainTaskProgressBar.placeAtRightEdge()
                                }
                            }
                        }

                        if (mainTaskProgressBar != null) {
                            val finishedCount = timeLogic.mFinishedCount
                            mainTaskProgressBar.updateImages(finishedCount)
                            // Three or more finished tasks show the bar as full.
                            if (finishedCount >= 3) {
                                mainTaskProgressBar.progress = 1.0f
                            }
                        }

                        // restore the saved play progress of the current limit or daily task
                        run restore@{
                            // Restores saved progress for a task whose guide mask was already
                            // shown. Play time is 600 times the saved fraction, so 0.25 gives 150.
                            // The limit case returns early, so the daily check runs only when the
                            // limit case did not apply.
                            if (AppAnalytics.AnalyticsEvents.hasShownLimitMask()) {
                                val task = GameplayTaskLogic.getInstance().currentTask
                                if (task?.act == "gc_limit_game") {
                                    val progress = AppAnalytics.AnalyticsEvents.getSavedProgress()
                                    timeLogic.mPlayTime = (600.0f * progress).toInt()
                                    if (mainTaskProgressBar != null) {
                                        mainTaskProgressBar.progress = progress
                                    }
                                    return@restore
                                }
                            }

                            if (AppAnalytics.AnalyticsEvents.hasShownDailyMask()) {
                                val task = GameplayTaskLogic.getInstance().currentTask
                                if (task?.act == "gc_daily_game") {
                                    val progress = AppAnalytics.AnalyticsEvents.getSavedProgress()
                                    timeLogic.mPlayTime = (600.0f * progress).toInt()
                                    if (mainTaskProgressBar != null) {
                                        mainTaskProgressBar.progress = progress
                                    }
                                }
                            }
                        }

                        // Runs after the controller is set up, so the mask is considered only for
                        // users who get play-time counting.
                        checkShowOvalMask()
                        isHideBrowserMenu = true

                    } else {
                        mainTaskProgressBar!!.visibility = View.GONE
                    }
                } else {
                    mainTaskProgressBar!!.visibility = View.GONE
                }
            } else {
                mainTaskProgressBar!!.visibility = View.GONE
            }
        } else {
            mainTaskProgressBar!!.visibility = View.GONE
            if (isWithParam) {
                isHideBrowserMenu = true
            }
        }

        //顶部
        if (isHideBrowserMenu) {
            mBrowserTopMenuView?.visibility = View.GONE
        }

        //顶部
        if (mBrowserTopMenuView != null && !isHideBrowserMenu) {
            // Only reached when the menu stays visible; it is pinned to the portrait or landscape
            // edge using the same mOri as the progress bar.
            mBrowserTopMenuView!!.screenOrientation = mOri
            if (mBrowserTopMenuView!!.screenOrientation == Configuration.ORIENTATION_PORTRAIT) {
                mBrowserTopMenuView?.alignToPortraitEdge()
            } else if (mBrowserTopMenuView!!.screenOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                mBrowserTopMenuView?.alignToLandscapeEdge()
            }
        }
    }

    /**
     * The mask layout is always hidden, but the preference flag is written only when the mask was
     * actually showing, and only for the limit and daily task types.
     */
    fun hideOvalMask() {

        if (null == mBrowserOvalMaskLogic) {
            return
        }

        val maskLogic = mBrowserOvalMaskLogic!!
        maskLogic.mMaskLayout?.visibility = View.GONE
        if (maskLogic.mIsShowing) {
            maskLogic.mIsShowing = false
            val act = GameplayTaskLogic.getInstance().currentTask?.act ?: return

            // remember that the mask of this task type has been shown
            when (act) {
                "gc_limit_game" -> {
                    PrefUtil.put("oval_view_limit_mask", true)
                }

                "gc_daily_game" -> {
                    PrefUtil.put("oval_view_daily_mask", true)
                }
            }
        }
    }

    /**
     * Shows the guide mask once per task type: only for the limit and daily game tasks, and only
     * while their shown flag is not yet set. Other task types and a missing task or act do
     * nothing.
     */
    private fun checkShowOvalMask() {
        if (null == mBrowserOvalMaskLogic) {
            return
        }

        val taskItem = GameplayTaskLogic.getInstance().currentTask ?: return
        val act = taskItem.act ?: return

        when (act) {
            "gc_limit_game" -> {
                if (AppAnalytics.AnalyticsEvents.hasShownLimitMask()) {
                    return
                }

                mBrowserOvalMaskLogic!!.show(taskItem.act)
            }

            "gc_daily_game" -> {
                if (AppAnalytics.AnalyticsEvents.hasShownDailyMask()) {
                    return
                }

                mBrowserOvalMaskLogic!!.show(taskItem.act)
            }
        }
    }

    /**
     * Normal mode wires the header: back runs the exit flow, the title scrolls the page to the top
     * and the search icon opens the share chooser. Full-screen mode instead attaches this activity
     * to the FullScreenManager callback when one is set.
     */
    private fun initBrowser() {

        if (mBrowserType.equals(BrowserTypeNormal)) {
            findViewById<View>(R.id.browser_simple_back_iv).setOnClickListener(this)

            val titleStr = intent.getStringExtra(TITLE)
            mTitleTv = findViewById(R.id.browser_simple_title_tv)
            if (!TextUtils.isEmpty(titleStr)) {
                mTitleTv!!.text = titleStr
            }

            mTitleTv!!.setOnClickListener(this)
            findViewById<View>(R.id.header_search_iv).also {
                it.visibility = View.VISIBLE
                it.setOnClickListener(this)
            }

        } else if (mBrowserType.equals(BrowserTypeFullScreen)) {
            val manager = FullScreenManager.getInstance()
            if (manager.mActivityCallback != null) {
                manager.mActivityCallback?.attach(this)
            }
        }

        mRetryTipsView = findViewById(R.id.browser_loading_click_tv)
        mRetryTipsView!!.setOnClickListener(this)

        // The tab's root view fills the browser container; if the tab has no root view nothing is
        // added and no URL is loaded, and an empty mUrl also loads nothing.
        mPageMultiBrowserTab = MultiBrowserTab(this, mBrowserLoadEventListener)
        mPageMultiBrowserTab?.let { tab ->
            val rootView = tab.rootView
            if (rootView != null) {
                findViewById<FrameLayout>(R.id.browser_simple_ll).also {
                    it.addView(rootView, ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT)
                }

                if (!TextUtils.isEmpty(mUrl)) {
                    if (isWithParam) {
                        tab.loadUrlWithParams(mUrl)
                    } else {
                        tab.loadUrl(mUrl)
                    }
                }
            }
        }
    }

    private fun initView() {
        mCustomViewFl = findViewById(R.id.browser_cfl)

        // The mask is built over a ViewStub, so its layout is inflated only when first needed.
        mBrowserOvalMaskLogic = OvalMaskLogic(this, findViewById<ViewStub>(R.id.browser_oval_mask_viewstub))

        mBrowserTopMenuView = findViewById(R.id.browser_top_menu_view)
        mBrowserTopMenuView?.let {
            it.mMoreClickCk = {
                onBtnMore()
            }

            it.mCloseClickCk = {
                onBtnBack()
            }
        }
    }


    /**
     * Teardown order: stop mask animations and drop their listeners, destroy the tab and detach
     * its WebView from its parent, then save progress and release the controller and task
     * singleton references.
     */
    override fun onDestroy() {

        if (null != mBrowserOvalMaskLogic) {
            val maskLogic = mBrowserOvalMaskLogic!!
            val animator = maskLogic.mAnimIv?.animate()
            animator?.setListener(null)
            animator?.cancel()
            maskLogic.mAnimIv?.clearAnimation()
            maskLogic.mAnimListener = null
        }

        if (null != mPageMultiBrowserTab) {
            mPageMultiBrowserTab?.onDestroy()
            val webView = mPageMultiBrowserTab?.mWebView
            webView?.let {
                val parent = it.parent
                if (parent != null && parent is ViewGroup) {
                    parent.removeView(it)
                }
            }

            mPageMultiBrowserTab = null
        }

        if (null != mWebGamePlayTimeLogic) {
            val timeLogic = mWebGamePlayTimeLogic!!
            val progress = timeLogic.mProgressView?.progress
            if (progress != null) {
                // The bar's progress is stored as a string preference so it can be restored when
                // the game is opened again.
                PrefUtil.put("game_play_task_progress", progress.toString())
            }
            timeLogic.mIsDestroyed = true

            // The singleton would otherwise keep callbacks, a helper built with this activity and
            // reward listeners reachable after the activity is gone.
            val taskLogic = GameplayTaskLogic.getInstance()
            taskLogic.taskCallback = null
            taskLogic.stateListener = null
            val playHelper = taskLogic.playHelper
            if (playHelper != null) {
                playHelper.dailyLogic?.release()
                val rewardLogic = playHelper.rewardLogic
                if (rewardLogic != null) {
                    rewardLogic.listener = null
                    rewardLogic.callback = null
                }
            }
            taskLogic.playHelper = null

            timeLogic.stopCount()
            timeLogic.mActivity = null
        }

        initWebReportLogic()
        // Task games skip this because their play time is reported in the exit ad flow before
        // finishing.
        if (!isGameForTask) {
            mWebReportLogic!!.reportPlayTime()
        }

        ActivityTracker.getInstance().removeListener(mWebReportLogic!!.mLifecycleCallback)

        mSecondDialog?.dismissDialog()
        super.onDestroy()
    }

    /**
     * An empty ori means portrait, "1" portrait and "2" landscape; any other value leaves both
     * mOri and the current orientation unchanged.
     */
    private fun setCurUrlOrientation() {
        val ori = UrlUtil.getParam(mUrl, "ori")
        Logger.debug(TAG, "setCurUrlOrientation. -> ori:" + ori)

        if (TextUtils.isEmpty(ori)) {
            mOri = Configuration.ORIENTATION_PORTRAIT
            setScreenPortraitOrientation()
            return
        }

        when (ori) {
            "1" -> {
                //竖屏
                mOri = Configuration.ORIENTATION_PORTRAIT
                setScreenPortraitOrientation()
            }

            "2" -> {
                mOri = Configuration.ORIENTATION_LANDSCAPE
                setScreenLandScapeOrientation()
            }
        }
    }

    /**
     * Runs only with a tab and an available network; otherwise the retry view stays visible.
     * Loading is stopped before the reload, and a WebView that vanishes between the check and the
     * call only logs a NullPointerException.
     */
    protected open fun refresh() {
        if (null != mPageMultiBrowserTab && PackageUtil.isNetworkAvailable(this)) {
            if (null != mPageMultiBrowserTab?.mWebView) {
                try {
                    mPageMultiBrowserTab!!.mWebView!!.stopLoading()
                } catch (e: NullPointerException) {
                    Logger.error(e)
                }

            }

            try {
                if (null != mPageMultiBrowserTab?.mWebView) {
                    mPageMultiBrowserTab!!.mWebView!!.reload()
                }
            } catch (e: NullPointerException) {
                Logger.error(e)
            }

            mRetryTipsView!!.visibility = View.GONE
        }
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.browser_simple_back_iv -> {
                onBtnBack()
            }

            R.id.header_search_iv -> {
                onBtnMore()
            }

            R.id.browser_loading_click_tv -> {
                refresh()
            }

            R.id.browser_simple_title_tv -> {
                mPageMultiBrowserTab?.let {
                    it.mWebView?.scrollTo(0, 0)
                }
            }
        }
    }

    /**
     * Shares the current URL as plain text through the system chooser. The share_click event is
     * sent only when both module and game item are known, even if the chooser failed to start.
     */
    private fun onBtnMore() {
        try {
            val intent = Intent()
            intent.action = Intent.ACTION_SEND
            intent.type = "text/plain"
            intent.putExtra(Intent.EXTRA_TEXT, mUrl)

            this.startActivity(Intent.createChooser(intent, this.resources.getText(R.string.request_code_message)))
        } catch (ex: java.lang.Exception) {
            Logger.error(ex)
        }

        initWebReportLogic()
        val reportLogic = mWebReportLogic!!
        val moduleList = reportLogic.mModuleList
        val gameItem = reportLogic.mGameItem
        if (moduleList != null && gameItem != null) {
            AnalyticsClient.Companion.getInstance()
            AnalyticsClient.onEvent("share_click", "from", reportLogic.mFrom, "resource_id", gameItem.gameId,
                    "resource_name", gameItem.gameName, "whereat", gameItem.whereat.toString(),
                    "module_id", moduleList.moduleId.toString(), "module_name", moduleList.moduleName,
                    "module_loc", moduleList.moduleLoc.toString(), "pageId", reportLogic.mPageId)
        }
    }

    /**
     * Non-ad pages finish at once; game and task-game pages go through the interstitial flow. Any
     * throwable in that flow is logged and the activity still finishes.
     */
    private fun onBtnBack() {
        try {
            if (isShowForAd()) {
                val adManager = AdManager.getInstance()
                if (isGameForTask) {
                    checkToShowAdForGameTask(adManager)
                } else {
                    checkToShowAd(adManager)
                }

            } else {
                finish()
            }

        } catch (ex: Throwable) {
            Logger.error(ex)
            finish()
        }

    }


    /**
     * When no ad is ready the activity finishes at once. Otherwise the second callback records in
     * canClosed whether closing is allowed, and the first clears the show callback and, if it is
     * not, posts CloseActEvent, which finishes this activity. If canClosed is still false after
     * showAd returns, the first attempt only counts itself and the second finishes anyway, so two
     * presses always leave.
     */
    private fun checkToShowAd(adManager: AdManager) {
        if (adManager.isAdReady("game_page_game_exit_interstitial")) {
            adManager.showAd(this, "game_page_game_exit_interstitial",
                    { closed: Boolean ->
                        adManager.mShowCallback = null

                        if (!canClosed) {
                            EventBus.getDefault().post(CloseActEvent())
                        }
                    },
                    { closed: Boolean ->
                        canClosed = closed
                        Logger.debug("tag", "is can call back. has closed: $canClosed, is game for task:$isGameForTask")
                    })

            Logger.debug("tag", "has closed: $canClosed, is game for task:$isGameForTask")
            if (canClosed) {
                finish()
            } else {
                if (noCloseActCount > 0) {
                    finish()
                } else {
                    noCloseActCount++
                }
            }
        } else {
            finish()
        }
    }

    /**
     * Same flow as checkToShowAd, but play time is reported first and each path that finishes also
     * calls TaskManager.onGameTaskFinish. hasReport is set on the finishing paths so the ad-close
     * callback does not report the finish a second time.
     */
    private fun checkToShowAdForGameTask(adManager: AdManager) {
        setGamePlayTime()

        if (adManager.isAdReady("game_page_game_exit_interstitial")) {
            adManager.showAd(this, "game_page_game_exit_interstitial",
                    { closed: Boolean ->
                        adManager.mShowCallback = null

                        if (!canClosed) {
                            EventBus.getDefault().post(CloseActEvent())
                        }

                        if (!hasReport) {
                            TaskManager.getInstance()
                            TaskManager.onGameTaskFinish()
                        }
                    },
                    { closed: Boolean ->
                        canClosed = closed
                        Logger.debug("tag", "is can call back. has closed: $canClosed, is game for task:$isGameForTask")
                    })

            Logger.debug("tag", "has closed: $canClosed, is game for task:$isGameForTask")
            if (canClosed) {
                finish()
                hasReport = true
                TaskManager.getInstance()
                TaskManager.onGameTaskFinish()
            } else {
                if (noCloseActCount > 0) {
                    finish()
                    hasReport = true
                    TaskManager.getInstance()
                    TaskManager.onGameTaskFinish()
                } else {
                    noCloseActCount++
                }
            }

        } else {
            finish()
            TaskManager.getInstance()
            TaskManager.onGameTaskFinish()
        }
    }

    private fun setGamePlayTime() {
        mWebReportLogic?.reportPlayTime()
    }

    /**
     * Written by the ad callbacks and read right after showAd returns to decide whether to finish.
     */
    private var canClosed = false

    /**
     * Counts exit attempts that did not finish; once it is above zero the next attempt finishes
     * regardless of the ad.
     */
    private var noCloseActCount = 0
    private var hasReport = false

    /**
     * The result is always forwarded to the tab first; the share-task handling below runs only
     * when this activity has a gold-coin controller. The play helper and share reward logic are
     * created lazily if onDestroy or earlier code has not set them.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        mPageMultiBrowserTab?.onActivityResult(requestCode, resultCode, data)

        val timeLogic = mWebGamePlayTimeLogic ?: return
        val taskLogic = GameplayTaskLogic.getInstance()
        val activity = timeLogic.mActivity as Activity?
        val resourceId = timeLogic.mGameItem?.gameId
        if (taskLogic.playHelper == null) {
            taskLogic.playHelper = GamePlayHelper(activity)
        }

        val playHelper = taskLogic.playHelper ?: return
        val shareTask = taskLogic.shareTask
        val from = taskLogic.from
        val moduleId = taskLogic.moduleId
        val moduleName = taskLogic.moduleName
        val moduleLoc = taskLogic.moduleLoc
        val resourceName = taskLogic.resourceName
        val whereat = taskLogic.whereat
        val pageId = taskLogic.pageId
        if (playHelper.shareRewardLogic == null) {
            playHelper.shareRewardLogic = ShareRewardLogic()
        }

        val shareRewardLogic = playHelper.shareRewardLogic ?: return
        // result of the share-game task started from the floating progress view
        if (requestCode == 8210) {
            // A successful share shows a toast, sends the gc_game_share reward request, reports
            // result 1 and logs gc_task_suc; any other result code reports result 2 with reason
            // share_cancel.
            if (resultCode == Activity.RESULT_OK) {
                ToastUtil.showToast(activity, 2131689956)
                RewardApi.createTaskRequest(shareTask?.task_id, "gc_game_share", resourceId,
                        ShareRewardLogic.ShareRequestCallback(shareRewardLogic, activity, shareTask, playHelper))
                        .sendRequest()
                Analytics.Companion.reportTaskResult(from, moduleId, moduleName, moduleLoc, resourceId,
                        resourceName, whereat, pageId, 1, "")
                AnalyticsClient.Companion.getInstance()
                AnalyticsClient.onEvent("gc_task_suc", "task", "share_game_floating")
                return
            }

            ToastUtil.showToast(activity, 2131689953)
            Analytics.Companion.reportTaskResult(from, moduleId, moduleName, moduleLoc, resourceId,
                    resourceName, whereat, pageId, 2, "share_cancel")
        }
    }

    /**
     * The exit dialog and the controller re-lay themselves out for the new configuration. The mask
     * relayout is posted to its content layout so it runs in a later message on the UI thread, not
     * in the middle of this callback.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        if (mWebGamePlayTimeLogic != null) {
            GoldCoinController.onConfigurationChanged()
        }

        mSecondDialog?.refreshLayout()

        val maskLogic = mBrowserOvalMaskLogic
        if (maskLogic != null) {
            val contentLayout = maskLogic.mContentLayout
            if (contentLayout != null) {
                contentLayout.post(OvalMaskLogic.RelayoutRunnable(maskLogic))
            }
        }
    }

    /**
     * Orientation is requested only when the current one differs, so an activity already in the
     * wanted orientation is left alone.
     */
    private fun setScreenLandScapeOrientation() {
        if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        }
    }

    private fun setScreenPortraitOrientation() {
        if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
    }

    /**
     * Lazily creates the report logic; every path that uses it with a non-null assertion calls
     * this first, so the order of lifecycle callbacks does not matter.
     */
    private fun initWebReportLogic() {
        if (mWebReportLogic == null) {
            mWebReportLogic = WebReportLogic()
        }
    }

    private fun isGameMode(): Boolean {
        return isGameMode
    }

    /**
     * The exit dialog, the exit ad and the early ad preload all apply to both game-mode pages and
     * task games.
     */
    private fun isShowForAd(): Boolean {
        return isGameMode() || isGameForTask
    }

    /**
     * Applies the same restore that onCreate already ran with the saved bundle, after onStart.
     */
    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)

        restoreInstanceState(savedInstanceState)
    }

    /**
     * Null means a fresh launch, so intent values stand. Otherwise the report data, game mode,
     * orientation and game-play setup are rebuilt from the keys written in onSaveInstanceState;
     * missing keys leave game mode false.
     */
    private fun restoreInstanceState(savedInstanceState: Bundle?) {
        if (null == savedInstanceState) {
            return
        }

        val gameItem = savedInstanceState.getParcelable<GameItem>("_game_item")
        val module = savedInstanceState.getParcelable<ModuleList>("_module_list")
        val from = savedInstanceState.getString("__from", "")
        val pageId = savedInstanceState.getString("__page_id", "")

        //上报时长
        initWebReportLogic()
        mWebReportLogic!!.setData(module, gameItem, from, pageId)

        isGameMode = (module != null && gameItem != null)

        setCurUrlOrientation()

        initGamePlayTaskLogic(module, gameItem, from, pageId)
    }

    /**
     * State is saved only when both game item and module are known, so task-only games and plain
     * pages save nothing extra.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        initWebReportLogic()
        val gameItem = mWebReportLogic!!.mGameItem ?: return
        val module = mWebReportLogic!!.mModuleList ?: return

        outState.putParcelable("_game_item", gameItem)
        outState.putParcelable("_module_list", module)
        outState.putString("__from", mWebReportLogic!!.mFrom)
        outState.putString("__page_id", mWebReportLogic!!.mPageId)
    }

    /**
     * Intent extra keys and launch types shared by the launchers and the reading code above.
     */
    companion object {
        private const val TAG = "H5 ->"

        private const val GAME_ITEM = "gameitem"
        private const val TITLE = "title"
        private const val BROWSER_TYPE_KEY = "type"
        private const val BUNDLE_KEY_URL = "url"
        private const val MODULE = "module"

        private const val FROM = "from"
        private const val PAGE_ID = "page_id"
        private const val IS_FOR_TASK = "is_for_task"
        private const val IS_WITH_PARAM = "is_with_param"

        private const val BrowserTypeNormal = "normal"
        internal const val BrowserTypeFullScreen = "full_screen"

        @JvmStatic
        fun startInstance(context: Context?, urlStr: String?, titleStr: String?, type: String?) {
            if (context == null || TextUtils.isEmpty(urlStr)) {
                return
            }

            val intent = Intent(context, BrowserSimpleActivity::class.java)
            intent.putExtra(TITLE, titleStr)
            intent.putExtra(BUNDLE_KEY_URL, urlStr)
            intent.putExtra(BROWSER_TYPE_KEY, type)
            intent.putExtra(IS_FOR_TASK, false)
            intent.putExtra(IS_WITH_PARAM, true)
            context.startActivity(intent)
        }

        @JvmStatic
        fun startInstance(context: Context?, urlStr: String?, titleStr: String?,
                          type: String?, gameItem: GameItem?) {

            if (context == null || TextUtils.isEmpty(urlStr)) {
                return
            }

            val intent = Intent(context, BrowserSimpleActivity::class.java)
            intent.putExtra(TITLE, titleStr)
            intent.putExtra(BUNDLE_KEY_URL, urlStr)
            intent.putExtra(BROWSER_TYPE_KEY, type)
            intent.putExtra(GAME_ITEM, gameItem)
            intent.putExtra(IS_FOR_TASK, true)
            context.startActivity(intent)
        }

        @JvmStatic
        fun startInstance(context: Context?, urlStr: String?, titleStr: String?,
                          from: String?, module: ModuleList?, gameItem: GameItem?,
                          pageId: String?) {
            if (context == null || TextUtils.isEmpty(urlStr)) {
                return
            }

            val intent = Intent(context, BrowserSimpleActivity::class.java)
            intent.putExtra(BUNDLE_KEY_URL, urlStr)
            intent.putExtra(TITLE, titleStr)
            intent.putExtra(MODULE, module)
            intent.putExtra(GAME_ITEM, gameItem)
            intent.putExtra(FROM, from)
            intent.putExtra(PAGE_ID, pageId)
            context.startActivity(intent)
        }

        @JvmStatic
        fun startInstance(context: Context?, urlStr: String?, titleStr: String?,
                          type: String?, from: String?, module: ModuleList?,
                          gameItem: GameItem?, pageId: String?) {
            if (context == null || TextUtils.isEmpty(urlStr)) {
                return
            }

            val intent = Intent(context, BrowserSimpleActivity::class.java)
            intent.putExtra(TITLE, titleStr)
            intent.putExtra(BUNDLE_KEY_URL, urlStr)
            intent.putExtra(BROWSER_TYPE_KEY, type)
            intent.putExtra(MODULE, module)
            intent.putExtra(GAME_ITEM, gameItem)
            intent.putExtra(FROM, from)
            intent.putExtra(PAGE_ID, pageId)
            context.startActivity(intent)
        }
    }

    /**
     * Delivered on the main thread; another component can request the same exit flow as the close
     * button, including the ad.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceiveQuitBrowserActEvent(event: QuitBrowserEvent) {
        onBtnBack()
    }

    /**
     * Also posted by the ad close callbacks when closing was not allowed at show time, so the
     * activity finishes after the ad.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceiveCloseActEvent(event: CloseActEvent) {
        finish()
    }
}
