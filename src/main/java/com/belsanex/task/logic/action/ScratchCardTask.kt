package com.belsanex.task.logic.action

import com.belsanex.task.model.TaskBanner
import com.belsanex.task.model.TaskItem

/**
 * The scratch-card task ("gc_scratch_card"): its web page (the banner's url) and whether the user
 * opened it ([started]); the task page reloads the tasks on its next resume when
 * [pendingRefresh] is set.
 */
class ScratchCardTask private constructor() {

    class ScratchInfo(val url: String?)

    var item: TaskItem? = null
        private set
    var scratchInfo: ScratchInfo? = null
        private set

    /** Set when the scratch page is opened; the next resume of the task page then reloads. */
    var started = false
        set(value) {
            field = value
            if (value) pendingRefresh = true
        }

    var pendingRefresh = false

    internal fun setTask(task: TaskItem?, banners: List<TaskBanner.Banner>?) {
        item = task
        val url = banners?.firstOrNull { it.act == "gc_scratch_card" }?.url
        scratchInfo = if (url != null) ScratchInfo(url) else null
    }

    companion object {
        private val INSTANCE by lazy { ScratchCardTask() }

        @JvmStatic
        fun getInstance(): ScratchCardTask = INSTANCE

        @get:JvmName("instanceValue")
        val instance: ScratchCardTask
            get() = INSTANCE
    }
}
