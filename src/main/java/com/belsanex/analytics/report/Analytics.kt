package com.belsanex.analytics.report

import com.belsanex.analytics.AnalyticsClient

/**
 * Task-area events (share, game-play reward, task list, task login), all sent through
 * AnalyticsClient. Callers reach them as Analytics.x(..), Analytics.Companion.x(..),
 * Analytics.getDefault().x(..) or Analytics.Holder.getInstance().x(..).
 */
class Analytics private constructor() {

    object Holder {
        @JvmStatic
        fun getInstance(): Companion = Companion
    }

    companion object {

        fun init(): Companion = this

        fun getDefault(): Companion = this

        /** values alternate key, value. */
        @JvmStatic
        fun track(event: String, vararg values: Any?) {
            AnalyticsClient.track(event, *values)
        }

        @JvmStatic
        fun onEvent(event: String, vararg values: Any?) {
            AnalyticsClient.track(event, *values)
        }

        /** A task-login succeeded (phone-bound user). */
        @JvmStatic
        fun reportTaskLogin() {
            track("gc_task_suc", "task", "task_login")
        }

        /** A share card (trending / hottest) of the daily share-game page was tapped. */
        fun trackShareClick(id: String?, name: String?, type: String?) {
            track("gc_daily_share_game_click", "resource_id", id, "resource_name", name, "type", type)
        }

        /** Result of the daily share-game share: res 1 success, 2 failure with reason. */
        fun trackShareResult(res: Int, reason: String?, id: String?, name: String?, type: String?) {
            track("gc_daily_share_game_res", "res", res, "err", reason, "resource_id", id,
                    "resource_name", name, "type", type)
        }

        /** The share module's report for a daily share-game share (scene = res, source = reason). */
        fun reportDailyShareGame(scene: Int, source: String?, id: Any?, name: Any?, type: Any?) {
            trackShareResult(scene, source, id?.toString(), name?.toString(), type?.toString())
        }

        /** The share module's report for a daily share-app share (scene = res, source = reason). */
        fun reportDailyShareApp(scene: Int, source: String?, channel: String?) {
            track("gc_daily_share_app_res", "res", scene, "err", source, "type", channel)
        }

        /** Result of sharing a game from the game-play task: res 1 success, 2 failure. */
        fun reportShareGame(from: String?, moduleId: Int?, moduleName: String?, moduleLoc: Int?,
                            resourceId: String?, resourceName: String?, whereat: String?,
                            pageId: String?, res: Int, reason: String?) {
            track("gc_game_share_res", "from", from, "module_id", moduleId, "module_name", moduleName,
                    "module_loc", moduleLoc, "resource_id", resourceId, "resource_name", resourceName,
                    "whereat", whereat, "pageId", pageId, "res", res, "err", reason)
        }

        /** Same event as reportShareGame, from the browser's share-game task. */
        fun reportTaskResult(from: String?, moduleId: Int?, moduleName: String?, moduleLoc: Int?,
                             resourceId: String?, resourceName: String?, whereat: String?,
                             pageId: String?, res: Int, reason: String?) {
            reportShareGame(from, moduleId, moduleName, moduleLoc, resourceId, resourceName,
                    whereat, pageId, res, reason)
        }

        /** A game-play reward dialog was shown; type e.g. coin, over, keep_play, coin_x2. */
        fun logRewardDialogShow(type: String) {
            track("gc_daily_game_dialog_show", "type", type)
        }

        /** Same event as logRewardDialogShow. */
        fun log(type: String) {
            logRewardDialogShow(type)
        }

        /** Coins granted by a game-play reward. */
        fun logReward(coin: Int?) {
            track("gc_daily_game_reward", "coin", coin)
        }

        /** The task list loaded for the first time; source 1 from cache, 2 from network. */
        fun logFirstLoad(source: Int, page: Any?, index: Any?) {
            track("task_list_load", "type", "first", "source", source, "page", page, "index", index)
        }

        /** The task list reloaded; source 1 from cache, 2 from network. */
        fun logReload(source: Int, page: Any?, index: Any?) {
            track("task_list_load", "type", "reload", "source", source, "page", page, "index", index)
        }
    }
}
