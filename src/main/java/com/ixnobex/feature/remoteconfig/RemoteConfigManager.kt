/*
 * Holds remote configuration as section name -> function name -> JSON value. It loads that data
 * from a local cache file, refreshes it over HTTP and hands out per-function RemoteConfigImpl
 * objects. init stores the settings and starts CacheLoadTask on a background thread, and both
 * fetchRemoteConfig and getFunction block on initLock until that load finishes, so they see the
 * cached data and the stored signature. A successful fetch goes through applyRemoteConfig, which
 * diffs it against remoteConfigCache to find changed functions; the whole cache and the request
 * signature are then written to disk. remoteConfigCache, functionCache and lastUpdateTime are
 * guarded by cacheLock, and functionCache is cleared whenever the config data is replaced.
 */
package com.ixnobex.feature.remoteconfig

import android.annotation.SuppressLint
import android.content.Context
import android.os.ConditionVariable
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.reflect.TypeToken
import com.ixnobex.feature.base.publish.StatsReporter
import com.ixnobex.feature.base.publish.log.PLogger
import com.ixnobex.feature.network.okhttp.HttpCallback.ResponseCallback
import com.ixnobex.feature.network.okhttp.HttpClientFactory
import com.ixnobex.feature.network.okhttp.HttpRequest
import com.ixnobex.feature.network.publish.BaseRequest
import com.ixnobex.feature.network.utils.CallbackDispatcher
import com.ixnobex.feature.remoteconfig.api.RemoteConfig
import com.ixnobex.feature.remoteconfig.ipc.RemoteConfigIpc
import com.ixnobex.feature.remoteconfig.settings.RemoteConfigSettings
import com.ixnobex.library.base.util.NetworkUtil
import com.ixnobex.library.base.util.thread.TaskRunner as TaskExecutor
import java.io.File

object RemoteConfigManager {
    /**
     * Set by init(setting). While it is null, fetches return early after notifying listeners, and
     * getFunction does not wait for the cache load.
     */
    @SuppressLint("StaticFieldLeak")
    var settings: RemoteConfigSettings? = null
    /**
     * remoteConfigCache is written here as JSON after each applied fetch, and CacheLoadTask reads
     * it back; null until init.
     */
    var cacheFile: File? = null
    /**
     * Stores updateSignature between runs. It is written only after a fetched config has been
     * applied and the cache file has been written.
     */
    var signatureFile: File? = null
    /**
     * Non-null while a request is in flight. fetchRemoteConfig returns early in that state, and
     * both response callbacks clear it.
     */
    @Volatile
    private var pendingRequest: ConfigRequest? = null
    /**
     * Set only by CacheLoadTask, after the cache file has been read and just before initLock is
     * opened.
     */
    @Volatile
    private var initialized = false
    val gson = Gson()
    /**
     * Stays closed until CacheLoadTask opens it. Once opened it stays open, so later block() calls
     * return at once.
     */
    val initLock = ConditionVariable()
    val cacheLock = Any()
    /**
     * Every read and write of this map in this object happens while holding cacheLock.
     */
    val remoteConfigCache = HashMap<String, Map<String, JsonElement>>()
    //singleton cache: section_name -> function_name -> RemoteConfig
    internal val functionCache = HashMap<String, HashMap<String, RemoteConfigImpl>>()
    /**
     * Keyed by the section name followed directly by the function name, with no separator.
     */
    private val functionUpdateListeners : HashMap<String, ArrayList<Any>> by lazy { HashMap<String, ArrayList<Any>>() }
    val fetchListeners : ArrayList<Any> by lazy { arrayListOf<Any>() }

    // 上次成功更新时的配置签名，与当前签名一致时走增量请求
    var updateSignature = ""
    /**
     * Largest section utime found by computeLastUpdateTime. It is -1 when no data is loaded or
     * after clearCache.
     */
    private var lastUpdateTime: Long = -1

    /**
     * Scheduled through its intervalInSeconds setter in init(context, url, intervalInSeconds).
     */
    private val periodicUpdateTask = PeriodicUpdateTask()

    /**
     * The program's start: init with the config url, fetch once now and then every
     * intervalInSeconds.
     */
    @JvmStatic
    fun init(context: Context, url: String, intervalInSeconds: Long) {
        // Only the application context is kept, since the settings live in this singleton for the
        // life of the process.
        init(RemoteConfigSettings(context.applicationContext, url, SignatureProvider(context)))
        // settings is already set at this point, so this background fetch waits on initLock until
        // CacheLoadTask has loaded the cache and the signature.
        TaskExecutor.execute(Runnable { fetchRemoteConfig() })
        // The setter schedules the first periodic fetch one interval from now. A value <= 0
        // schedules none.
        periodicUpdateTask.intervalInSeconds = intervalInSeconds
    }

    @JvmStatic
    fun init(setting: RemoteConfigSettings) {
        // initialized becomes true only once CacheLoadTask has run, so this ignores only the calls
        // made after the cache load has finished.
        if (initialized) { return }

        settings = setting
        cacheFile = resolveCacheFile(setting.context)
        signatureFile = resolveSignatureFile(setting.context)

        // 在后台线程加载缓存配置。
        TaskExecutor.execute(CacheLoadTask)
    }

    /**
     * Prefers the app's external files dir and falls back to internal storage when that call
     * returns null or throws. The file sits in a "config" subfolder that is created when missing.
     */
    private fun resolveCacheFile(context: Context): File {
        var externalFilesDir: File? = null
        try {
            externalFilesDir = context.getExternalFilesDir(null)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        val resolvedDir = externalFilesDir ?: context.getFilesDir()
        val parent = File(resolvedDir, "config")
        if (!parent.exists()) {
            parent.mkdirs()
        }
        return File(parent, "remote_local_cache.conf")
    }

    /**
     * Follows the same directory rules as resolveCacheFile, for the file that stores
     * updateSignature.
     */
    private fun resolveSignatureFile(context: Context): File {
        var externalFilesDir: File? = null
        try {
            externalFilesDir = context.getExternalFilesDir(null)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        val resolvedDir = externalFilesDir ?: context.getFilesDir()
        val parent = File(resolvedDir, "config")
        if (!parent.exists()) {
            parent.mkdirs()
        }
        return File(parent, "conf_update_signature")
    }

    fun parseConfig(
        s: String): Map<String, Map<String, JsonElement>>? {
        return parseMap(s)
    }

    /**
     * Returns the parsed section map, or null when Gson throws. Failures are reported with the
     * exception text and the whole input string.
     */
    private fun parseMap(s: String): Map<String, Map<String, JsonElement>>? {
        val type = object :
            TypeToken<Map<String, Map<String, JsonElement>>?>() {}.type

        try {
            return gson.fromJson(s, type)
        } catch (e: Exception) {
            PLogger.warn("gson parse error!")
            StatsReporter.createEvent("config_data_parse_fail")
                .put("reason", e.toString())
                .put("item_name", s).send()
            return null
        }
    }

    /**
     * Synchronized so that only one caller at a time can check and set pendingRequest.
     */
    @Synchronized
    fun fetchRemoteConfig() {
        // Waits for CacheLoadTask when init has run but the cache is not loaded yet, so
        // updateSignature and remoteConfigCache hold the disk state before they are compared and
        // sent.
        if (!initialized && settings != null) {
            initLock.block()
        }

        // 已有请求在进行中，避免并发
        if (pendingRequest != null) { return }

        val set = settings
        // settings 未初始化，无法发请求
        if (set == null) { notifyFetchListeners(); return }

        // 无网络直接回调，跳过请求
        if (!NetworkUtil.isNetworkAvailable(set.context)) {
            notifyFetchListeners()
            return
        }

        // 按签名判断是否走增量请求
        val signature = set.signatureSource?.signature ?: ""
        // The request is incremental only when the current signature matches the one saved with
        // the cached data. Otherwise an empty section_utimes is sent.
        val sectionUpdateTimes = if (signature == updateSignature) {
            buildSectionUpdateTimes()
        } else { "" }

        // Start time for the wait_time values that both callbacks report.
        val now = System.currentTimeMillis()
        val applySignature = signature
        val requestCallback: ResponseCallback = object :
            ResponseCallback {
            override fun onResponseSuccess(
                result: Any,
                o1: Any?,
                fromCache: Boolean
            ) {
                // A null result is treated as an empty response in the else branch.
                val data = result as String?

                if (data != null) {
                    PLogger.verbose("update config succ! data = $data")

                    val myData = data
                    // Applying, broadcasting and writing run on a background task, so
                    // pendingRequest is cleared below before the new config is in place.
                    TaskExecutor.execute(object : Runnable {
                        override fun run() {
                            applyRemoteConfig(myData)
                            RemoteConfigIpc.broadcastConfig(myData)
                            // Writes the whole merged cache, not just the response, so sections
                            // missing from an incremental response are kept on disk.
                            cacheFile?.let { file ->
                                FileUtil.writeText(synchronized(cacheLock) { gson.toJson(remoteConfigCache) }, file)
                            }

                            // 1.update signature to memory
                            updateSignature = applySignature

                            // 2.update signature to cache
                            signatureFile?.let { FileUtil.writeText(updateSignature, it) }
                        }

                    })

                    // update remote config report
                    StatsReporter.createEvent("config_request_succ")
                        .put("wait_time", (System.currentTimeMillis()-now).toString())
                        .put("vid_size", data.length.toString())
                        .send()

                } else {
                    // Empty data is treated as a failure. Other processes get broadcastFailure,
                    // fetch listeners are notified, and the cache is left unchanged.
                    PLogger.info("update config succ! but data is empty！！！")
                    RemoteConfigIpc.broadcastFailure()
                    notifyFetchListeners()

                    // update remote config report
                    StatsReporter.createEvent("config_request_fail")
                        .put("wait_time", (System.currentTimeMillis()-now).toString())
                        .put("reason", "data_empty")
                        .send()
                }

                // Cleared on every outcome so that the next scheduled or manual fetch can go
                // ahead.
                pendingRequest = null
            }

            override fun onResponseFailure(
                exception: Exception?,
                o1: Any?
            ) {
                PLogger.warn("update config fail")
                RemoteConfigIpc.broadcastFailure()
                notifyFetchListeners()

                // update remote config report
                StatsReporter.createEvent("config_request_fail")
                    .put("wait_time", (System.currentTimeMillis()-now).toString())
                    .put("reason", "request_error_$exception")
                    .send()

                pendingRequest = null
            }
        }

        val httpRequestBuilder = HttpRequest.RequestBuilder<String>()
        val s = settings
        FileUtil.requireTrue(s, "please call init method first")
        httpRequestBuilder.url(s!!.url).tag(s.tag)
        httpRequestBuilder.reset()
        httpRequestBuilder.callback(CallbackDispatcher<String, Any>(2, requestCallback))
        httpRequestBuilder.post()
        val baseParams = BaseRequest.getPublicParams()
        // Holds the per-section utimes when the signatures matched, or "" to request everything.
        baseParams["section_utimes"] = sectionUpdateTimes
        httpRequestBuilder.params(baseParams)
        httpRequestBuilder.client(HttpClientFactory.client())

        val request = ConfigRequest(httpRequestBuilder)
        // Set before sending, so any fetch attempted while this one is in flight returns early.
        pendingRequest = request
        request.sendRequest()
    }

    /**
     * Runs once per init on a background thread. When the cache file holds a non-empty map, it
     * replaces the in-memory caches with it. It then loads the stored signature, marks
     * initialization as done and releases the threads waiting on initLock.
     */
    object CacheLoadTask : Runnable {
        override fun run() {
            PLogger.verbose("background init" )
            // 在后台线程解析。
            cacheFile?.let { file ->
                if (file.exists()) {
                    val cacheTxt = FileUtil.readText(file)
                    if (cacheTxt.isNotEmpty()) {
                        val parsed = parseConfig(cacheTxt)
                        if (!parsed.isNullOrEmpty()) {
                            // Clearing functionCache makes getFunction build new RemoteConfigImpl
                            // objects from the loaded data.
                            synchronized(cacheLock) {
                                remoteConfigCache.clear()
                                remoteConfigCache.putAll(parsed)
                                functionCache.clear()
                            }
                            refreshLastUpdateTime()
                        }
                    }
                }
            }

            // update signature from cache
            signatureFile?.let { file->
                if (file.exists()) {
                    updateSignature = FileUtil.readText(file)
                }
            }

            // Also reached when the cache file is missing, empty or unparsable, so waiters are
            // released in those cases too. initialized is set before the lock opens and before
            // other processes are told the config is ready.
            markInitialized()
            initLock.open()
            RemoteConfigIpc.broadcastReady()
        }

    }

    /**
     * 清除内存缓存和磁盘配置文件，下次启动将使用默认值。
     */
    fun clearCache() {
        // Memory is cleared under cacheLock and the files are deleted afterwards. RemoteConfigImpl
        // objects handed out earlier are not changed; they are only dropped from functionCache.
        synchronized(cacheLock) {
            functionCache.clear()
            remoteConfigCache.clear()
            lastUpdateTime = -1L
        }
        signatureFile?.delete()
        cacheFile?.delete()
        // RemoteConfig 不重置布尔状态
    }

    /**
     * Merges a fetched config into remoteConfigCache one section at a time and collects the
     * functions that changed. It then queues the function update notifications behind the merge.
     */
    fun applyRemoteConfig(remoteConfigString: String) {
        val parsed = parseMap(remoteConfigString)

        val updatedFunctionSections = mutableListOf<String>()
        val updatedFunctions = mutableListOf<String>()
        // A null or empty parse changes nothing, but the ordered notification task below is still
        // queued, with empty lists.
        if (parsed != null && parsed.isNotEmpty()) {
            synchronized(cacheLock) {
                parsed.forEach {
                    // key=section_name

                    // 之前的 section 函数映射
                    val originFunctionMap = remoteConfigCache[it.key]
                    // 当前更新的 section 函数映射
                    val newFunctionMap = it.value

                    // 生成更新函数列表
                    newFunctionMap.forEach{ newFunction->
                        var needUpdateFunction = false
                        // A function counts as changed when its section is new, when it is new
                        // within its section, or when both values are JSON objects with different
                        // utime. If either value is not an object, it is only logged. Example: old
                        // s = {f1:{utime:1}, f2:{}} and new s = {f1:{utime:2}, f3:{}} mark f1 and
                        // f3 here and f2 as removed below.
                        if (originFunctionMap != null) {
                            // 检查是否修改
                            val originFunction = originFunctionMap[newFunction.key]
                            if (originFunction == null) {
                                // 新增函数
                                needUpdateFunction = true
                            } else {
                                //update time
                                if (originFunction.isJsonObject && newFunction.value.isJsonObject) {
                                    if (getUpdateTime(originFunction) != getUpdateTime(newFunction.value)) {
                                        needUpdateFunction = true
                                    }
                                } else {
                                    PLogger.info("oldFunction isJsonObject=${originFunction.isJsonObject}, newFunction isJsonObject=${newFunction.value.isJsonObject}")
                                }
                            }
                        } else {
                            // 新增 section
                            needUpdateFunction = true
                        }

                        // 记录需要通知更新的函数
                        if (needUpdateFunction) {
                            // The two lists are parallel: index i pairs a section with one of its
                            // functions.
                            updatedFunctionSections.add(it.key)
                            updatedFunctions.add(newFunction.key)
                        }
                    }

                    // 对比旧的函数列表,找出被删除的
                    originFunctionMap?.forEach { originFunction->
                        if (newFunctionMap[originFunction.key] == null) {
                            updatedFunctionSections.add(it.key)
                            updatedFunctions.add(originFunction.key)
                        }
                    }

                    // Only sections present in the response are replaced. Sections the response
                    // omits keep their old functions.
                    remoteConfigCache[it.key] = newFunctionMap
                }

                // Drops the RemoteConfigImpl instances so that later getFunction calls read the
                // new values.
                functionCache.clear()
            }

            computeLastUpdateTime()
        }

        //make sure to invoke in order, first config updated success, second notify fetch listener
        TaskExecutor.executeOrdered(object : Runnable {
            override fun run() {
                val fl = fetchListeners.toList()
                fl.forEach {
                }

                if (updatedFunctions.isNotEmpty()) {
                    // Runs notifyFunctionUpdate once for each collected section/function pair, in
                    // the order the pairs were found.
                    for (i in 0 until updatedFunctionSections.size) {
                        val section = updatedFunctionSections[i]
                        val function = updatedFunctions[i]
                        notifyFunctionUpdate(section, function)
                    }
                }
            }
        })
    }

    /**
     * Used on paths where no config is applied: no settings, no network, or an empty or failed
     * response.
     */
    fun notifyFetchListeners() {
        TaskExecutor.executeOrdered(ListenerNotifyTask)
    }

    object ListenerNotifyTask : Runnable {
        override fun run() {
            fetchListeners.forEach {
            }
        }
    }

    /**
     * Reads a numeric "utime" from a JSON object. A missing value, a non-object or a non-number
     * gives 0, so {"utime":"5"} gives 0.
     */
    private fun getUpdateTime(element: JsonElement?) : Long{
        if (element == null || !element.isJsonObject) {
            return 0
        }

        val utime = element.asJsonObject.get("utime")
        return if (utime != null && utime.isJsonPrimitive && utime.asJsonPrimitive.isNumber)
            utime.asJsonPrimitive.asLong else 0
    }

    /**
     * Applies the same rule to a section map, looking up its entry named "utime". Returns 0 when
     * that entry is absent or not a number.
     */
    private fun getUpdateTime(config: Map<String, JsonElement>?): Long {
        if (config == null) { return 0 }
        val utime = config["utime"]
        return if (utime != null && utime.isJsonPrimitive && utime.asJsonPrimitive.isNumber) utime.asJsonPrimitive.asLong else 0
    }

    /**
     * Example: sections whose utimes are 3, 7 and missing give max(3, 7, 0) = 7. An empty cache
     * gives -1.
     */
    private fun computeLastUpdateTime() {
        synchronized(cacheLock) {
            var maxUpdateTime = -1L
            remoteConfigCache.values.forEach {
                maxUpdateTime = maxOf(getUpdateTime(it), maxUpdateTime)
            }

            lastUpdateTime = maxUpdateTime
        }
    }

    fun refreshLastUpdateTime() {
        computeLastUpdateTime()
    }

    // 单例: section_name_function_name -> RemoteConfig
    @JvmStatic
    fun getConfig(sectionKey: String, functionKey: String): RemoteConfig = getFunction(sectionKey, functionKey)

    /**
     * Waits for the cache load the same way fetchRemoteConfig does. It then returns the same
     * RemoteConfigImpl for a section/function pair until functionCache is cleared. That object is
     * built from the value current at creation, which is null when the pair is absent.
     */
    @JvmStatic
    fun getFunction(sectionKey: String, functionKey:String): RemoteConfig {
        if (!initialized && settings != null) {
            initLock.block()
        }

        synchronized(cacheLock) {
            val sectionFunctionMap  =
                functionCache.getOrPut(sectionKey) {
                    HashMap()
                }

            return sectionFunctionMap.getOrPut(functionKey) {
                RemoteConfigImpl(sectionKey, functionKey, remoteConfigCache[sectionKey]?.get(functionKey))
            }
        }
    }

    fun notifyFunctionUpdate(sectionKey: String, functionKey:String) {
        // Example: section "ui" and function "theme" give the key "uitheme".
        val listenerKey = sectionKey+functionKey
        //如果当前没有监听者，无需生成 config on the fly.
        val listeners = functionUpdateListeners[listenerKey]
        // There may be invokes on multiple functions
        if (listeners != null) {
            // Creates or refreshes the cached RemoteConfigImpl so that it reflects the merged
            // data. It is skipped when no listener is registered for the key.
            getFunction(sectionKey, functionKey)
            val l = listeners.toList()
            l.forEach {
            }
        }
    }

    private fun markInitialized() {
        initialized = true
    }

    /**
     * Builds the section_utimes request value, joining one entry per cached section with commas.
     * Returns "" when the cache is empty.
     */
    private fun buildSectionUpdateTimes(): String {
        val entries = ArrayList<String>()
        synchronized(cacheLock) {
            remoteConfigCache.forEach { (section, configMap) ->
                val updateTime = getUpdateTime(configMap)
                // Example: section a with utime 5 and section b with no utime give "a_5,b_0", in
                // whatever order the HashMap iterates.
                entries.add("${section}_${updateTime}")
            }
        }
        if (entries.isEmpty()) {
            return ""
        }
        return entries.joinToString(",")
    }
}
