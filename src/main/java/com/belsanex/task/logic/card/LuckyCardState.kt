package com.belsanex.task.logic.card

import android.content.Context
import android.os.SystemClock
import com.belsanex.luckycard.launch.LuckyCardLauncher
import com.belsanex.task.model.TaskItem

/**
 * The lucky-card task ("gc_lucky_card") of the last task list and its cooldown: the card can be
 * played when [remainingTime] is 0. The cooldown comes from ext_map (countdown = seconds left,
 * interval = full cooldown in seconds) and runs from the moment the list arrived.
 */
class LuckyCardState private constructor() {

    var item: TaskItem? = null
        private set
    private var receivedAt = 0L

    internal fun setTask(task: TaskItem?) {
        item = task
        receivedAt = SystemClock.elapsedRealtime()
    }

    /** The full cooldown in ms. */
    fun totalTime(): Long = (item?.ext_map?.interval ?: 0L) * 1000

    /** ms until the card can be played; 0 when it can. */
    fun remainingTime(): Long {
        val countdown = (item?.ext_map?.countdown ?: 0L) * 1000
        val left = countdown - (SystemClock.elapsedRealtime() - receivedAt)
        return if (left > 0) left else 0L
    }

    /** Opens the lucky-card screen. */
    fun start(context: Context?) {
        LuckyCardLauncher().launch(context)
    }

    companion object {
        private val INSTANCE by lazy { LuckyCardState() }

        @JvmStatic
        fun instance(): LuckyCardState = INSTANCE

        @JvmStatic
        fun getInstance(): LuckyCardState = INSTANCE
    }
}
