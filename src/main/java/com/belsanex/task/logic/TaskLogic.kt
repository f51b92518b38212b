package com.belsanex.task.logic

import android.app.Activity
import com.belsanex.ad.AdManager
import com.belsanex.ad.callback.AdListener
import com.belsanex.base.RunTime
import com.belsanex.network.base.ParamsBuilder
import com.belsanex.task.TaskListListener
import com.belsanex.task.TaskManager
import com.belsanex.task.api.TaskApiRequest
import com.belsanex.task.api.TaskListResponse
import com.belsanex.task.model.AbsRecord
import com.belsanex.task.model.CoinRecord
import com.belsanex.task.util.ParamsSigner
import com.ixnobex.feature.network.okhttp.HttpClientFactory
import com.ixnobex.feature.network.okhttp.HttpRequest
import com.ixnobex.feature.network.okhttp.callback.ResponseCallback
import com.belsanex.network.base.BaseResponse
import com.google.gson.annotations.SerializedName
import java.util.ArrayList

/**
 * Two roles under one name, as the code uses it:
 * - the shared instance ([instance] / [getInstance]) holds the task config: the limited flag and
 *   the welcome image of the last task list. At start the splash calls [load] and waits for the
 *   callback of [setAdLoadCallback], which fires once the task config and the start ads have each
 *   loaded or failed.
 * - `TaskLogic(activity, action)` pages the user's records from task/records, 15 a page:
 *   action 1 coin records, 2 withdraw records.
 */
class TaskLogic(private var activity: Activity?, private val action: Int) {

    fun interface RecordListener {
        fun onRecordsLoaded(list: List<AbsRecord>?)
    }

    class FlashInfo(val imageUrl: String?)

    // ---- task config (shared instance) ----

    var flashInfo: FlashInfo? = null
        private set
    var limited = false
        private set

    private var adLoadCallback: (() -> Unit)? = null
    private var pending = 0

    fun setAdLoadCallback(callback: (() -> Unit)?) {
        adLoadCallback = callback
    }

    internal fun onTaskConfig(data: TaskListResponse.Data) {
        limited = data.limited
        flashInfo = data.flash?.let { FlashInfo(it.imageUrl) }
    }

    /** Loads the task config and the start ads; the callback fires when all have answered. */
    fun load() {
        val manager = TaskManager.getInstance()
        TaskManager.callback().checkLogin()
        TaskManager.callback().reportLaunch()
        pending = 1 + START_ADS.size
        val configListener = object : TaskListListener {
            override fun onTaskList(limited: Boolean, list: ArrayList<Any>?) = configDone(this)
            override fun onTaskFailed() = configDone(this)
        }
        manager.addListener(configListener)
        val ads = AdManager.getInstance()
        val adListener = object : AdListener {
            private val waiting = START_ADS.toMutableSet()
            override fun onAdLoaded(id: String) = adDone(id)
            override fun onAdShown(id: String) {}
            override fun onAdFailed(id: String, errorMsg: String) = adDone(id)
            private fun adDone(id: String) {
                if (waiting.remove(id)) {
                    if (waiting.isEmpty()) ads.removeListener(this)
                    step()
                }
            }
        }
        ads.addListener(adListener)
        manager.requestTasks()
        START_ADS.forEach {
            // An ad already pooled (a later splash in the same process) counts as loaded: loadAd
            // does nothing for it and no load event would come.
            if (ads.isReady(it)) adListener.onAdLoaded(it)
            ads.loadAd(null, it)
        }
    }

    private fun configDone(listener: TaskListListener) {
        TaskManager.getInstance().removeListener(listener)
        step()
    }

    private fun step() {
        pending--
        if (pending == 0) {
            val cb = adLoadCallback
            adLoadCallback = null
            cb?.invoke()
        }
    }

    // ---- records (per screen) ----

    private var recordListener: RecordListener? = null
    var hasMore = true
        private set
    var firstPageLoaded = false
        private set
    private var page = 1
    private var loading = false

    fun setRecordListener(listener: RecordListener?) {
        recordListener = listener
    }

    fun loadRecords() = loadMore()

    /** Requests the next page unless one is in flight or the last page was reached. */
    fun loadMore() {
        if (loading || !hasMore) return
        loading = true
        val builder = HttpRequest.RequestBuilder<RecordsResponse>()
        builder.baseUrl = if (RunTime.isDebug) "http://203.0.113.1:7212/" else "https://api.app.example/vapi/nemo_activity/"
        builder.path = "task/records"
        val params = ParamsBuilder.getParams()
        params["type"] = action.toString()
        params["page"] = page.toString()
        params["page_size"] = PAGE_SIZE.toString()
        builder.params = ParamsSigner.sign(params)
        builder.method = HttpRequest.METHOD_POST
        builder.client = HttpClientFactory.getClient()
        builder.callback = object : ResponseCallback<RecordsResponse> {
            override fun onResponseSuccess(data: RecordsResponse?, request: Any?, fromCache: Boolean) {
                loading = false
                if (activity == null) return
                if (data == null || !data.isSuccess) {
                    recordListener?.onRecordsLoaded(null)
                    return
                }
                val list = data.data.orEmpty()
                hasMore = list.size >= PAGE_SIZE
                page++
                firstPageLoaded = true
                recordListener?.onRecordsLoaded(list)
            }

            override fun onResponseFailure(e: Exception?, request: Any?) {
                loading = false
                if (activity == null) return
                recordListener?.onRecordsLoaded(null)
            }
        }
        TaskApiRequest(builder, "task/records").sendRequest()
    }

    /** Stops delivering results (the screen went away). */
    fun detach() {
        recordListener = null
        activity = null
    }

    fun release() = detach()

    class RecordsResponse : BaseResponse() {
        @SerializedName("data")
        var data: List<CoinRecord>? = null
    }

    companion object {
        const val PAGE_SIZE = 15
        private val START_ADS = listOf("task_page_watch_reward", "game_page_game_exit_interstitial")
        private val INSTANCE by lazy { TaskLogic(null, 0) }

        @JvmStatic
        fun getInstance(): TaskLogic = INSTANCE

        @get:JvmName("instanceValue")
        val instance: TaskLogic
            get() = INSTANCE
    }
}
