package com.belsanex.task

import android.os.Handler
import android.os.Looper
import com.belsanex.base.RunTime
import com.belsanex.network.base.ParamsBuilder
import com.belsanex.task.api.TaskApiRequest
import com.belsanex.task.api.TaskListResponse
import com.belsanex.task.api.UserTaskInfoResponse
import com.belsanex.task.event.AdLoadingEvent
import com.belsanex.task.logic.TaskLogic
import com.belsanex.task.logic.action.ActionManager
import com.belsanex.task.logic.action.ScratchCardTask
import com.belsanex.task.logic.card.LuckyCardState
import com.belsanex.task.logic.gameplay.GameplayTaskLogic
import com.belsanex.task.logic.invite.InviteLogic
import com.belsanex.task.logic.signin.SignInManager
import com.belsanex.task.logic.treasurebox.TreasureBoxLogic
import com.belsanex.task.model.TaskBanner
import com.belsanex.task.model.TaskHeader
import com.belsanex.task.model.TaskItem
import com.belsanex.task.model.UserTaskInfo
import com.belsanex.task.share.TaskShareHandler
import com.belsanex.task.util.MoneyFormats
import com.belsanex.task.util.ParamsSigner
import com.ixnobex.feature.network.okhttp.HttpClientFactory
import com.ixnobex.feature.network.okhttp.HttpRequest
import com.ixnobex.feature.network.okhttp.callback.ResponseCallback
import org.greenrobot.eventbus.EventBus

/**
 * The task state of the app, one instance: the user's task info (coins, cash, check-in days,
 * novice time) from user/task_info and the task list from task/list, plus the earn-money page
 * state (tab index, paused). Listeners hear every load (see [TaskListListener]); all callbacks run
 * on the main thread.
 *
 * The many ways the code reaches it (`getInstance()`, `instance`, `instance()`, `get()`,
 * `getTaskManager()`, `stateHolder`, `Companion.Holder`, `Companion.StateHolder.getCurrentData()`,
 * `EarnMoneyStateHolder.get()`, `EarnMoneyStateHolder.EarnMoneyStateHolderInner.getInstance()`...)
 * all give this one instance.
 */
class TaskManager private constructor() {

    /** Where the task list shown last came from, for the load statistics. */
    class LoadSource(val isFromCache: Boolean, val page: String, val index: Int, val isFirstLoad: Boolean)

    private val main = Handler(Looper.getMainLooper())
    private val listeners = ArrayList<TaskListListener>()

    /** The user's task info of the last load; null before the first one. */
    @get:JvmName("currentUserTaskInfo")
    var userTaskInfo: UserTaskInfo? = null
        private set

    private var taskList: ArrayList<Any>? = null
    private var limited = false
    private var enabled = true
    private var infoLoading = false
    private var tasksLoading = false
    private var tasksLoadedOnce = false

    /** Set by the main tabs: true while a tab other than earn-money is shown. */
    var isTaskRunning = false

    /** The earn-money page's selected tab (0 tasks, 1 invite). */
    var index = 0
    private var appPagePause = true
    private var active = false

    var loadSource: LoadSource? = null
        private set

    /** The task config (limited flag, welcome image) once the task list has loaded. */
    val taskLogic: TaskLogic?
        get() = if (tasksLoadedOnce) TaskLogic.instance else null

    val isTaskEnabled: Boolean
        get() = enabled

    val isTaskReady: Boolean
        get() = tasksLoadedOnce

    private val taskCallback = TaskShareHandler()

    fun isLoaded(): Boolean = userTaskInfo != null && tasksLoadedOnce

    fun isLimited(): Boolean = limited

    fun getUserTaskInfo(): UserTaskInfo? = userTaskInfo

    fun userTaskInfo(): UserTaskInfo? = userTaskInfo

    fun getTaskInfo(): UserTaskInfo? = userTaskInfo

    /** Days checked in so far (continue_day), null before the info is loaded. */
    fun checkInDays(): Int? = userTaskInfo?.continue_day

    fun addListener(listener: TaskListListener?) {
        if (listener != null && !listeners.contains(listener)) listeners.add(listener)
    }

    fun removeListener(listener: TaskListListener?) {
        listeners.remove(listener)
    }

    // ---- loading ----

    /** Loads the user info and the task list; without force, a loaded state is only re-sent. */
    fun refresh(force: Boolean) {
        if (!force && isLoaded()) {
            dispatchUserInfo()
            dispatchTaskList()
            return
        }
        requestUserInfo(true)
        requestTasks()
    }

    fun refresh() = refresh(true)

    fun update(force: Boolean) = refresh(force)

    /** Reloads everything (the login check of [TaskShareHandler] calls it). */
    fun refreshTask() = refresh(true)

    fun refreshTasks(force: Boolean) {
        if (force || !tasksLoadedOnce) requestTasks() else dispatchTaskList()
    }

    fun refreshTaskInfo(force: Boolean) = requestUserInfo(force)

    fun loadTaskList() = requestTasks()

    /** A countdown of the list (novice header, lucky card) ended: the state changed on the server. */
    fun reset() = refresh(true)

    /** true when a row's timer ran out: the task list is loaded again. */
    fun setTicking(ticking: Boolean) {
        if (ticking) requestTasks()
    }

    /** Marks the state as changed elsewhere (e.g. coins won on another screen): reloaded on the next show. */
    fun setActive(active: Boolean) {
        this.active = active
    }

    fun setAppPagePause(pause: Boolean) {
        appPagePause = pause
    }

    /** The earn-money page was shown or switched tab: the tasks tab reloads its data. */
    fun onTabChanged() {
        if (appPagePause || index != 0) return
        loadSource = LoadSource(false, "earn_money", index, !tasksLoadedOnce)
        active = false
        refresh(true)
    }

    /** Ends the loading shown while a reward was claimed. */
    fun dismissLoading() {
        EventBus.getDefault().post(AdLoadingEvent(false))
    }

    /** Cash won on another screen (spin wheel): added to the cached balance, then confirmed by a reload. */
    fun addCash(cash: Float) {
        val info = userTaskInfo
        if (info != null) {
            info.money = info.money + cash.toString().toDouble()
            info.cash_show = MoneyFormats.format(info.money)
            dispatchUserInfo()
        }
        requestUserInfo(true)
    }

    /** The Paytm number was bound: the user info (with paytm) is loaded again. */
    fun onPaytmBound() = requestUserInfo(true)

    fun requestUserInfo(force: Boolean) {
        if (!force && userTaskInfo != null) {
            dispatchUserInfo()
            return
        }
        if (infoLoading) return
        infoLoading = true
        send("user/task_info", object : ResponseCallback<UserTaskInfoResponse> {
            override fun onResponseSuccess(data: UserTaskInfoResponse?, request: Any?, fromCache: Boolean) {
                infoLoading = false
                val info = data?.data
                if (data == null || !data.isSuccess || info == null) {
                    dispatchFailure()
                    return
                }
                info.updateTime = System.currentTimeMillis()
                userTaskInfo = info
                dispatchUserInfo()
            }

            override fun onResponseFailure(e: Exception?, request: Any?) {
                infoLoading = false
                dispatchFailure()
            }
        })
    }

    fun requestTasks() {
        if (tasksLoading) return
        tasksLoading = true
        send("task/list", object : ResponseCallback<TaskListResponse> {
            override fun onResponseSuccess(data: TaskListResponse?, request: Any?, fromCache: Boolean) {
                tasksLoading = false
                val d = data?.data
                if (data == null || !data.isSuccess || d == null) {
                    dispatchFailure()
                    return
                }
                applyTaskList(d)
                dispatchTaskList()
            }

            override fun onResponseFailure(e: Exception?, request: Any?) {
                tasksLoading = false
                dispatchFailure()
            }
        })
    }

    private fun applyTaskList(d: TaskListResponse.Data) {
        enabled = d.enable
        limited = d.limited
        val rows = ArrayList<Any>()
        val all = ArrayList<TaskItem>()
        d.groups.orEmpty().forEachIndexed { i, group ->
            val tasks = group.tasks.orEmpty()
            if (tasks.isEmpty()) return@forEachIndexed
            rows.add(TaskHeader(group.title).apply {
                content = group.content
                taskType = group.type
            })
            rows.addAll(tasks)
            all.addAll(tasks)
            // The banner pages follow the first group.
            if (i == 0 && !d.banners.isNullOrEmpty()) {
                rows.add(TaskBanner().apply { banners = d.banners })
            }
        }
        taskList = rows
        tasksLoadedOnce = true
        TaskLogic.instance.onTaskConfig(d)
        SignInManager.manager().setCheckInTask(d.signIn)
        TreasureBoxLogic.Companion.InstanceHolder.instance().setTask(all.firstOrNull { it.act == "gc_random_treasure_box" }, d.serverTime)
        LuckyCardState.instance().setTask(all.firstOrNull { it.act == "gc_lucky_card" })
        InviteLogic.instance.setTask(all.firstOrNull { it.act == "gc_daily_invite_friends" })
        ScratchCardTask.getInstance().setTask(all.firstOrNull { it.act == "gc_scratch_card" }, d.banners)
        ActionManager.getInstance().setTask(all.firstOrNull { it.act == "gc_daily_share_game" })
        GameplayTaskLogic.getInstance().let { play ->
            play.setTaskItem(all.firstOrNull { it.act == "gc_limit_game" || it.act == "gc_daily_game" })
            play.shareTask = all.firstOrNull { it.act == "gc_game_share" }
            play.limitTask = all.firstOrNull { it.act == "gc_daily_game_watch" }
        }
    }

    private fun <T> send(path: String, callback: ResponseCallback<T>) {
        val builder = HttpRequest.RequestBuilder<T>()
        builder.baseUrl = if (RunTime.isDebug) DEBUG_HOST else RELEASE_HOST
        builder.path = path
        builder.callback = callback
        builder.params = ParamsSigner.sign(ParamsBuilder.getParams())
        builder.method = HttpRequest.METHOD_POST
        builder.client = HttpClientFactory.getClient()
        TaskApiRequest(builder, path).sendRequest()
    }

    private fun dispatchUserInfo() {
        val info = userTaskInfo
        for (l in ArrayList(listeners)) {
            l.onUserTaskInfo(info)
            l.onTaskInfo(info)
            l.onTaskInfoChanged(info)
            l.onTaskInfoUpdated(info)
            l.onUserInfoUpdated(info)
            l.onUserTaskInfoUpdate(info)
            if (info != null) {
                l.onLoadSuccess(info)
                l.onSuccess(info)
            }
        }
    }

    private fun dispatchTaskList() {
        val list = taskList ?: return
        for (l in ArrayList(listeners)) {
            l.onTaskList(limited, ArrayList(list))
        }
    }

    private fun dispatchFailure() {
        for (l in ArrayList(listeners)) {
            l.onTaskFailed()
            l.onLoadFailed()
            l.onLoadFail()
            l.onFailure()
        }
    }

    /** The earn-money page state; every accessor gives the TaskManager. */
    object EarnMoneyStateHolder {
        @JvmStatic
        fun getInstance(): TaskManager = Companion.getInstance()

        @JvmStatic
        fun get(): TaskManager = Companion.getInstance()

        object EarnMoneyStateHolderInner {
            @JvmStatic
            fun getInstance(): TaskManager = Companion.getInstance()
        }
    }

    companion object {
        private const val DEBUG_HOST = "http://203.0.113.1:7212/"
        private const val RELEASE_HOST = "https://api.app.example/vapi/nemo_activity/"

        private val INSTANCE: TaskManager by lazy { TaskManager() }

        @JvmStatic
        fun getInstance(): TaskManager = INSTANCE

        @get:JvmName("instanceValue")
        val instance: TaskManager
            get() = INSTANCE

        fun instance(): TaskManager = INSTANCE

        fun get(): TaskManager = INSTANCE

        fun getTaskManager(): TaskManager = INSTANCE

        @get:JvmName("stateHolderValue")
        val stateHolder: TaskManager
            get() = INSTANCE

        fun getStateHolder(): TaskManager = INSTANCE

        val earnMoneyState: TaskManager
            get() = INSTANCE

        fun getEarnMoneyStateHolder(): TaskManager = INSTANCE

        /** true when the server turned the task center off. */
        @JvmStatic
        fun isTaskDisabled(): Boolean = !INSTANCE.enabled

        /** A game played for a task was closed: coins and progress are loaded again. */
        @JvmStatic
        fun onGameTaskFinish() = INSTANCE.refresh(true)

        /** Brings the user info up to date (after records were paged). */
        fun sync(manager: TaskManager) = manager.requestUserInfo(true)

        fun loadTasks(manager: TaskManager) = manager.requestUserInfo(true)

        fun loadUserTaskInfo(manager: TaskManager) = manager.requestUserInfo(true)

        /** Sends the current state to the listeners just added, loading it first when missing. */
        fun attach(manager: TaskManager) = manager.refresh(false)

        fun refresh(manager: TaskManager) = manager.refresh(true)

        fun refreshTasks(manager: TaskManager) = manager.refresh(true)

        fun callback(): TaskShareHandler = INSTANCE.taskCallback

        object Holder {
            @JvmStatic
            fun getTaskManager(): TaskManager = INSTANCE

            @JvmStatic
            fun getInstance(): TaskManager = INSTANCE

            @JvmStatic
            fun get(): TaskManager = INSTANCE
        }

        object StateHolder {
            @JvmStatic
            fun getCurrentData(): TaskManager = INSTANCE
        }
    }
}
