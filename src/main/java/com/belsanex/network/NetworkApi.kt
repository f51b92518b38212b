/*
 * Wraps the activity and score server calls in fire-and-forget coroutines. Each fetch method
 * checks connectivity, then runs one call of the shared api on the IO dispatcher. It hands the
 * reply to its callback on the main thread, or null when offline or on any exception. After each
 * delivered reply, checkLoginExpired inspects it and posts a TokenInvalidEvent on the default
 * EventBus when the server reports an invalid token. ApiFactory builds the api once, on first use,
 * and every method here uses that same instance, so the base URL and interceptors stay fixed for
 * the life of the process.
 */
package com.belsanex.network

import com.belsanex.base.CaughtExceptionReporter
import com.belsanex.base.RunTime
import com.belsanex.base.util.Logger
import com.belsanex.login.event.TokenInvalidEvent
import com.belsanex.network.client.HttpClientFactory
import com.belsanex.network.client.RetrofitBuilder
import com.belsanex.network.interceptor.HeaderInterceptor
import com.belsanex.network.model.GoodsList
import com.belsanex.network.model.ScoreData
import com.belsanex.network.model.ScoreRecord
import com.ixnobex.feature.network.publish.response.ResponseEntry
import com.ixnobex.library.base.AppContextHolder
import com.ixnobex.library.base.util.NetworkUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus

object NetworkApi {

    /**
     * lazy(ApiFactory) runs ApiFactory.invoke only on the first read, in the default synchronized
     * mode. Concurrent first calls from several IO coroutines therefore still build a single Api,
     * and RunTime.isDebug is read at that moment, not on each request.
     */
    @JvmStatic
    val api: Api by lazy(ApiFactory) // 单例，控制请求参数和请求头

    // 获取积分记录
    @JvmStatic
    fun fetchScoreRecords(pageSize: String?, page: String?, block: (ResponseEntry<List<ScoreRecord>>?) -> Unit) {
        // The outer try catches failures raised before the coroutine starts, such as from the
        // connectivity check or from launch. In that case block runs synchronously on the caller's
        // thread, which need not be the main thread.
        try {
            // When offline, block gets null at once on the calling thread, and neither the request
            // nor the login check happens.
            if (!NetworkUtil.isConnected(AppContextHolder.getContext())) {
                block.invoke(null)
                return
            }
            // GlobalScope ties the request to no lifecycle, so block can still run after whatever
            // passed it has gone away.
            GlobalScope.launch(Dispatchers.IO) {
                try {
                    // pageSize and page are forwarded unchanged, nulls included, alongside the
                    // fixed arguments.
                    val entry = api.scoreRecords(pageSize, page, 2, "score", "88")
                    withContext(Dispatchers.Main) {
                        // block runs before checkLoginExpired, so the caller sees an expired-token
                        // reply first and the TokenInvalidEvent is posted afterwards, in the same
                        // main-thread pass.
                        block.invoke(entry)
                        checkLoginExpired(entry)
                    }
                } catch (e: Exception) {
                    Logger.logError(e)
                    // This inner failure is also reported through CaughtExceptionReporter; the
                    // other fetch methods only log theirs.
                    CaughtExceptionReporter.reportException(e)
                    // A failure collapses to null, so block cannot tell a network error from being
                    // offline.
                    withContext(Dispatchers.Main) { block.invoke(null) }
                }
            }
        } catch (e: Exception) {
            Logger.logError(e)
            block.invoke(null)
            CaughtExceptionReporter.reportException(e)
        }
    }

    // 获取兑换列表
    @JvmStatic
    fun fetchGoodsList(isDelay: Boolean, block: (ResponseEntry<GoodsList>?) -> Unit) {
        try {
            if (!NetworkUtil.isConnected(AppContextHolder.getContext())) {
                block.invoke(null)
                return
            }
            GlobalScope.launch(Dispatchers.IO) {
                // The 500 ms wait happens inside the coroutine, so the calling thread returns at
                // once and only the request itself is postponed.
                if (isDelay) {
                    delay(500)
                }
                try {
                    val entry = api.goodsList("galo_goods", "88")
                    withContext(Dispatchers.Main) {
                        block.invoke(entry)
                        checkLoginExpired(entry)
                    }
                } catch (e: Exception) {
                    Logger.logError(e)
                    withContext(Dispatchers.Main) { block.invoke(null) }
                }
            }
        } catch (e: Exception) {
            Logger.logError(e)
            block.invoke(null)
        }
    }

    // 提交订单
    @JvmStatic
    fun submitGoodsOrder(
        goodsId: String?,
        email: String?,
        activityId: String?,
        block: (ResponseEntry<String>?) -> Unit
    ) {
        try {
            if (!NetworkUtil.isConnected(AppContextHolder.getContext())) {
                block.invoke(null)
                return
            }
            GlobalScope.launch(Dispatchers.IO) {
                try {
                    // All three parameters go to the server as given, with no null or empty check
                    // here.
                    val entry = api.submitOrder(goodsId, email, activityId)
                    withContext(Dispatchers.Main) {
                        block.invoke(entry)
                        checkLoginExpired(entry)
                    }
                } catch (e: Exception) {
                    Logger.logError(e)
                    withContext(Dispatchers.Main) { block.invoke(null) }
                }
            }
        } catch (e: Exception) {
            Logger.logError(e)
            block.invoke(null)
        }
    }

    // 获取积分数据
    @JvmStatic
    fun fetchActivityInfo(block: (ResponseEntry<ScoreData>?) -> Unit) {
        try {
            if (!NetworkUtil.isConnected(AppContextHolder.getContext())) {
                block.invoke(null)
                return
            }
            GlobalScope.launch(Dispatchers.IO) {
                try {
                    val entry = api.scoreData("88")
                    withContext(Dispatchers.Main) {
                        block.invoke(entry)
                        checkLoginExpired(entry)
                    }
                } catch (e: Exception) {
                    Logger.logError(e)
                    withContext(Dispatchers.Main) { block.invoke(null) }
                }
            }
        } catch (e: Exception) {
            Logger.logError(e)
            block.invoke(null)
        }
    }

    // 领取奖励
    @JvmStatic
    fun claimReward(rewardKey: String?, block: (ResponseEntry<String>?) -> Unit) {
        try {
            if (!NetworkUtil.isConnected(AppContextHolder.getContext())) {
                block.invoke(null)
                return
            }
            GlobalScope.launch(Dispatchers.IO) {
                try {
                    val entry = api.claimReward(rewardKey, "88")
                    withContext(Dispatchers.Main) {
                        block.invoke(entry)
                        checkLoginExpired(entry)
                    }
                } catch (e: Exception) {
                    Logger.logError(e)
                    withContext(Dispatchers.Main) { block.invoke(null) }
                }
            }
        } catch (e: Exception) {
            Logger.logError(e)
            block.invoke(null)
        }
    }

    /**
     * Same flow as the methods above; the reply body stays a raw String for the caller to
     * interpret.
     */
    @JvmStatic
    fun fetchTaskStatus(block: (ResponseEntry<String>?) -> Unit) {
        try {
            if (!NetworkUtil.isConnected(AppContextHolder.getContext())) {
                block.invoke(null)
                return
            }
            GlobalScope.launch(Dispatchers.IO) {
                try {
                    val entry = api.taskStatus("88")
                    withContext(Dispatchers.Main) {
                        block.invoke(entry)
                        checkLoginExpired(entry)
                    }
                } catch (e: Exception) {
                    Logger.logError(e)
                    withContext(Dispatchers.Main) { block.invoke(null) }
                }
            }
        } catch (e: Exception) {
            Logger.logError(e)
            block.invoke(null)
        }
    }

    /**
     * Same flow again, with a String body; the counter call takes only the fixed argument.
     */
    @JvmStatic
    fun fetchCounter(block: (ResponseEntry<String>?) -> Unit) {
        try {
            if (!NetworkUtil.isConnected(AppContextHolder.getContext())) {
                block.invoke(null)
                return
            }
            GlobalScope.launch(Dispatchers.IO) {
                try {
                    val entry = api.counter("88")
                    withContext(Dispatchers.Main) {
                        block.invoke(entry)
                        checkLoginExpired(entry)
                    }
                } catch (e: Exception) {
                    Logger.logError(e)
                    withContext(Dispatchers.Main) { block.invoke(null) }
                }
            }
        } catch (e: Exception) {
            Logger.logError(e)
            block.invoke(null)
        }
    }

    /**
     * One call of [api] off the main thread; [block] gets the reply (null when offline or on an
     * error) on the main thread, after which an expired log-in is reported as the calls above do.
     */
    @JvmStatic
    fun <T> request(call: suspend Api.() -> ResponseEntry<T>, block: (ResponseEntry<T>?) -> Unit) {
        // Unlike the fetch methods, request has no outer try, so an exception from the
        // connectivity check reaches the caller.
        if (!NetworkUtil.isConnected(AppContextHolder.getContext())) {
            block.invoke(null)
            return
        }
        GlobalScope.launch(Dispatchers.IO) {
            // Any exception from call becomes null. checkLoginExpired(null) then does nothing, so
            // an expired session is only signalled when an actual reply arrives.
            val entry = try {
                api.call()
            } catch (e: Exception) {
                Logger.logError(e)
                null
            }
            withContext(Dispatchers.Main) {
                block.invoke(entry)
                checkLoginExpired(entry)
            }
        }
    }

    /**
     * ApiFactory is the lazy initializer. Both branches build the same RetrofitBuilder setup:
     * logging off, HttpClientFactory as the params processor and one HeaderInterceptor. They
     * differ only in the base URL, chosen by RunTime.isDebug.
     */
    private object ApiFactory : Function0<Api> {
        override fun invoke(): Api {
            val client = if (RunTime.isDebug) {
                val builder = RetrofitBuilder("http://203.0.113.10:7212/")
                builder.logEnabled = false
                builder.paramsProcessor = HttpClientFactory()
                // create is chained on the result of addInterceptor, so the interceptor is
                // registered before the Api proxy is made.
                builder.addInterceptor(HeaderInterceptor())
                    .create(Api::class.java)
            } else {
                val builder = RetrofitBuilder("https://api.service.example/vapi/nemo_activity/")
                builder.logEnabled = false
                builder.paramsProcessor = HttpClientFactory()
                builder.addInterceptor(HeaderInterceptor())
                    .create(Api::class.java)
            }
            return client
        }
    }

    /**
     * Takes Any? so that any reply can be passed. It posts TokenInvalidEvent only when entry is a
     * ResponseEntry whose isSuccess is false and whose status equals RunTime.TOKEN_INVALID_VALUE.
     * For example, a successful reply carrying that status posts nothing.
     */
    @JvmStatic
    fun checkLoginExpired(entry: Any?) {
        if (entry != null) {
            try {
                // isSuccess is tested first, so getStatus is read only for failed replies.
                if (entry is ResponseEntry<*> && !entry.isSuccess() && entry.getStatus() == RunTime.TOKEN_INVALID_VALUE) {
                    EventBus.getDefault().post(TokenInvalidEvent())
                }
            } catch (tr: Throwable) {
                Logger.logError(tr)
                CaughtExceptionReporter.reportException(tr)
            }
        }
    }
}
