/*
 * Keeps one shared task item and the ActionInfo parsed from its action JSON; setTask replaces both
 * at once, so they describe the same task.
 */
package com.belsanex.task.logic.action

import com.belsanex.task.model.ActionInfo
import com.belsanex.task.model.TaskItem
import com.google.gson.Gson

/** The daily share task ("gc_daily_share_game") and its action JSON: the games to share (share_list). */
class ActionManager private constructor() {

    var task: TaskItem? = null
        private set
    var actionInfo: ActionInfo? = null
        private set

    internal fun setTask(item: TaskItem?) {
        task = item
        // A null item, a null action or JSON that fails to parse leaves actionInfo null instead of
        // throwing.
        actionInfo = try {
            item?.action?.let { Gson().fromJson(it, ActionInfo::class.java) }
        } catch (e: Exception) {
            null
        }
    }

    companion object {
        private val INSTANCE by lazy { ActionManager() }

        @JvmStatic
        fun getInstance(): ActionManager = INSTANCE
    }
}
