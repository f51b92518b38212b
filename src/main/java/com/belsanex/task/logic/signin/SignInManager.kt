package com.belsanex.task.logic.signin

import com.belsanex.task.model.TaskItem

/**
 * The 7-day check-in config of the last task list: per day (0-based) the base coins
 * (ext_info.score) and the extra coins (ext_info.extra_score), as the server's numeric strings.
 * [listener] hears each new config.
 */
class SignInManager private constructor() {

    interface SignInListener {
        fun onChanged()
    }

    var listener: SignInListener? = null
    private var task: TaskItem? = null

    internal fun setCheckInTask(item: TaskItem?) {
        task = item
        listener?.onChanged()
    }

    fun getDayLabel(index: Int): String? = task?.extInfo?.score?.getOrNull(index)

    fun getRewardText(index: Int): String? = task?.extInfo?.extraScore?.getOrNull(index)

    companion object {
        private val INSTANCE by lazy { SignInManager() }

        @JvmStatic
        fun manager(): SignInManager = INSTANCE
    }
}
