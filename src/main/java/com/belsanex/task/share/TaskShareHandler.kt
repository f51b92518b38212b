/*
 * Implements TaskCallback so the task module can obtain the task manager, refresh tasks after
 * login, and forward share and invite events to analytics. onEvent matches four event ids and
 * passes each one to its reporting call with scene 2, pulling fields out of the params map by key.
 * Any other id is ignored. checkLogin refreshes tasks only when tasks are enabled, a user is
 * logged in and that login needs no refresh.
 */
package com.belsanex.task.share

import com.belsanex.analytics.EventReporter
import com.belsanex.analytics.report.Analytics
import com.belsanex.analytics.report.InviteSender
import com.belsanex.base.callback.TaskCallback
import com.belsanex.login.UserManager
import com.belsanex.login.manager.LoginManager
import com.belsanex.task.TaskManager

/**
 * 任务赚币分享的一些回调
 */
class TaskShareHandler : TaskCallback {

    override fun init() {
        // The result is discarded; the call only obtains the singleton.
        TaskManager.getInstance()
    }

    override fun checkLogin() {
        val taskManager = TaskManager.getInstance()
        // 检查登录
        if (!TaskManager.isTaskDisabled()) {
            UserManager.getInstance()
            if (LoginManager.getInstance().hasLoginUser()) {
                UserManager.getInstance()
                // When the login needs a refresh, no task refresh happens here.
                if (!LoginManager.getInstance().needsRefresh()) {
                    taskManager.refreshTask()
                }
            }
        }
    }

    override fun onEvent(eventId: String?, source: String?, params: Map<Any, Any>?) {
        when(eventId) {
            "gc_daily_share_game" -> {
                // id, name and type pass through as raw map values, without the toString the other
                // branches apply.
                Analytics.reportDailyShareGame(
                        scene = 2,
                        source = source,
                        id = params?.get("resource_id"),
                        name = params?.get("resource_name"),
                        type = params?.get("type")
                )
            }

            "gc_daily_share_app" -> {
                Analytics.reportDailyShareApp(
                        scene = 2,
                        source = source,
                        channel = params?.get("type")?.toString()
                )
            }

            "gc_game_share" -> {
                val from = params?.get("from")?.toString()
                val moduleId = params?.get("module_id")?.toString()
                // A missing module_id gives null. A non-numeric one makes toInt throw
                // NumberFormatException, which escapes onEvent.
                val moduleIdInt = moduleId?.let {
                    moduleId.toInt()
                }
                val moduleName = params?.get("module_name")?.toString()
                val moduleLoc = params?.get("module_loc")?.toString()
                // Same conversion as module_id, with the same failure on non-numeric text.
                val moduleLocInt = moduleLoc?.let {
                    moduleLoc.toInt()
                }
                val resourceId = params?.get("resource_id")?.toString()
                val resourceName = params?.get("resource_name")?.toString()
                val whereAt = params?.get("whereat")?.toString()
                val pageId = params?.get("pageId")?.toString()
                Analytics.reportShareGame(
                        from, moduleIdInt, moduleName, moduleLocInt, resourceId, resourceName,
                        whereAt, pageId, 2, source
                )
            }

            "gc_invite_friends" -> {
                // Invites report through InviteSender instead of Analytics, using the params' type
                // value as the channel.
                InviteSender.sendInvite(
                        scene = 2,
                        source = source,
                        channel = params?.get("type")?.toString()
                )
            }
        }
    }

    override fun reportLaunch() {
        EventReporter.reportRateUsShow("2")
    }
}
