/*
 * Checks for app updates and downloads the new version. checkUpdate() posts the package, running
 * version and device id along with the public parameters, then parses the reply through
 * UpdateRequest. A successful reply replaces updateInfo and is sent to each listener with a force
 * flag; a failed reply sends null to the listeners. openUpdate() wraps the new version's APK in a
 * GameItem under one fixed task id and queues it with DownloadManager. isDownloading() finds that
 * task again by the same id.
 */
package com.telteto.center.app.manager.update

import com.belsanex.base.RunTime
import com.belsanex.base.device.DeviceIdManager
import com.google.gson.reflect.TypeToken
import com.ixnobex.feature.network.NetConfig
import com.ixnobex.feature.network.okhttp.BaseRequest
import com.ixnobex.feature.network.okhttp.HttpRequest
import com.ixnobex.feature.download.core.model.DownloadTask
import com.ixnobex.feature.network.okhttp.callback.ResponseCallback
import com.ixnobex.library.base.AppContextHolder
import com.ixnobex.library.base.entity.BaseRequestEntity
import com.telteto.center.app.DownloadManager
import com.telteto.center.app.model.AppUpdateInfo
import com.telteto.center.app.model.GameItem
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The app's update service: asks the server for the newest version ([checkUpdate]), tells the
 * listeners, and downloads the new version's APK ([openUpdate]).
 */
class UpdateChecker private constructor() {

    private val listeners = CopyOnWriteArrayList<UpdateCheckListener>()

    /** The last answer, null before one arrived. */
    var updateInfo: AppUpdateInfo? = null
        private set

    fun addListener(listener: UpdateCheckListener) {
        if (!listeners.contains(listener)) listeners.add(listener)
    }

    fun removeListener(listener: UpdateCheckListener) {
        listeners.remove(listener)
    }

    /** Asks for the newest version; [fromWelcome] marks the start-up check. */
    fun checkUpdate(fromWelcome: Boolean) {
        val builder = HttpRequest.RequestBuilder<BaseRequestEntity<AppUpdateInfo>>()
        builder.baseUrl = HOST
        builder.path = "vapi/app/update"
        val params = NetConfig.getPublicParams()
        params["pkg"] = AppContextHolder.getContext().packageName
        // If the running version is unknown, an empty string is sent; isNewer() compares against
        // the same empty string.
        params["ver"] = RunTime.Get(RunTime.gAppver) ?: ""
        params["did"] = DeviceIdManager.getDid()
        builder.params = params
        builder.callback = object : ResponseCallback<BaseRequestEntity<AppUpdateInfo>> {
            override fun onResponseSuccess(data: BaseRequestEntity<AppUpdateInfo>?, request: Any?, fromCache: Boolean) {
                // A reply that is not a success stores null, which replaces any earlier answer. A
                // network failure, by contrast, leaves updateInfo as it was.
                val info = if (data != null && data.isSuccess) data.data else null
                updateInfo = info
                // Example: for the start-up check, with the server marking the offered version as
                // forced and that version newer than the running one, force is true. The same
                // reply from a later check with fromWelcome false gives force false.
                val force = fromWelcome && info != null && info.force && isNewer(info)
                listeners.forEach { it.onUpdateInfo(info, force) }
            }

            override fun onResponseFailure(e: Exception?, request: Any?) {
                // Listeners cannot tell a failed check apart from a reply that offers no version:
                // both arrive as null with force false.
                listeners.forEach { it.onUpdateInfo(null, false) }
            }
        }
        UpdateRequest(builder).sendRequest()
    }

    /** Whether the APK of [info]'s version is being (or was) downloaded. */
    fun isDownloading(info: AppUpdateInfo?): Boolean {
        val task = DownloadManager.getInstance().getTask(UPDATE_TASK_ID)
        // The task counts only if its URL matches the offered one and it has not failed. A
        // completed task therefore returns true, while a failed task returns false, which lets
        // openUpdate() queue the download again.
        return info?.url != null && task != null && task.url == info.url && task.state != DownloadTask.STATE_FAILED
    }

    /** Downloads the APK of [info]'s version through DownloadManager; false when it has none. */
    fun openUpdate(info: AppUpdateInfo?): Boolean {
        val url = info?.url
        if (url.isNullOrEmpty()) return false
        val apk = GameItem()
        apk.gameId = UPDATE_TASK_ID
        apk.name = info.title
        // The app's own package name makes the item count as an APK game under
        // ApkChecker.isApkGame().
        apk.packageName = AppContextHolder.getContext().packageName
        apk.gameUrl = url
        DownloadManager.getInstance().download(apk)
        return true
    }

    private class UpdateRequest(builder: RequestBuilder<BaseRequestEntity<AppUpdateInfo>>) :
        BaseRequest<BaseRequestEntity<AppUpdateInfo>>(builder, "app/update") {
        /**
         * The TypeToken keeps the generic type BaseRequestEntity<AppUpdateInfo> at runtime, so
         * Gson fills data as an AppUpdateInfo object.
         */
        override fun parse(body: String): Any =
            mGson.fromJson(body, object : TypeToken<BaseRequestEntity<AppUpdateInfo>>() {}.type)
    }

    companion object {
        const val HOST = "https://api.gamecenter.example/"
        /**
         * This single id ties openUpdate() and isDownloading() to the same DownloadManager task.
         */
        private const val UPDATE_TASK_ID = "app_update"

        /**
         * The instance is created on the first access; Kotlin's default lazy makes that creation
         * synchronized.
         */
        @JvmStatic
        val instance: UpdateChecker by lazy { UpdateChecker() }

        /** True when [info]'s version is above the running one (dotted numbers, part by part). */
        @JvmStatic
        fun isNewer(info: AppUpdateInfo?): Boolean {
            // A null info, or an info with a null version, is never newer.
            val offered = info?.version ?: return false
            return RunTime.compareVersion(offered, RunTime.Get(RunTime.gAppver) ?: "") > 0
        }
    }
}
