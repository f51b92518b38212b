package com.telteto.center.app.report

import com.belsanex.analytics.AnalyticsClient
import com.telteto.center.app.app.ActivityTracker
import com.telteto.center.app.model.GameItem
import com.telteto.center.app.model.ModuleList

/**
 * The browser screen's report state: load result and timing, and the play time, counted from the
 * first successful load while the app is in the foreground.
 */
class WebReportLogic {

    var mIsProgressFinished = false
    var mIsLoadFail = false
    var mIsFirstLoad = true
    var mIsGameForTask = false

    var mStartTime = 0L
    var mLoadEndTime = 0L
    var mPlayTime = 0L

    var mModuleList: ModuleList? = null
    var mGameItem: GameItem? = null
    var mFrom: String? = null
    var mPageId: String? = null

    /** When the app went to the background (0 while in front), and the background time so far. */
    private var mBackgroundAt = 0L
    private var mBackgroundTime = 0L

    val mLifecycleCallback: ActivityTracker.ForegroundListener = object : ActivityTracker.ForegroundListener {
        override fun onForeground() {
            if (mBackgroundAt > 0) {
                mBackgroundTime += System.currentTimeMillis() - mBackgroundAt
                mBackgroundAt = 0L
            }
        }

        override fun onBackground() {
            mBackgroundAt = System.currentTimeMillis()
        }
    }

    fun setData(moduleList: ModuleList?, gameItem: GameItem?, from: String?, pageId: String?) {
        mModuleList = moduleList
        mGameItem = gameItem
        mFrom = from
        mPageId = pageId
    }

    fun isLoadSuccess(): Boolean = mIsProgressFinished && !mIsLoadFail

    /** Sends the play time of a game that loaded; nothing for a page that never did. */
    fun reportPlayTime() {
        val gameItem = mGameItem ?: return
        if (mLoadEndTime <= 0L) {
            return
        }
        val end = if (mBackgroundAt > 0) mBackgroundAt else System.currentTimeMillis()
        mPlayTime = end - mLoadEndTime - mBackgroundTime
        val module = mModuleList
        AnalyticsClient.track("web_game_play_dur", "time", mPlayTime.toString(), "from", mFrom,
                "resource_id", gameItem.gameId, "resource_name", gameItem.gameName,
                "module_id", module?.moduleId?.toString(), "module_name", module?.moduleName,
                "module_loc", module?.moduleLoc?.toString(), "whereat", gameItem.whereat,
                "pageId", mPageId, "is_task", mIsGameForTask.toString())
    }
}
