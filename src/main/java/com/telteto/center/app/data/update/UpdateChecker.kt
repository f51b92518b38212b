package com.telteto.center.app.data.update

import com.telteto.center.app.model.AppUpdateInfo
import java.util.concurrent.CopyOnWriteArrayList
import com.telteto.center.app.manager.update.UpdateCheckListener as ServiceListener
import com.telteto.center.app.manager.update.UpdateChecker as UpdateService

/**
 * The update check of the me tab and the update dialog (also named AppUpdateManager), on top of
 * the app's update service: results, a red-point "ready" callback and opening the new version.
 */
class UpdateChecker private constructor() {

    private val listeners = CopyOnWriteArrayList<UpdateCheckListener>()
    private val readyCallbacks = CopyOnWriteArrayList<() -> Unit>()
    private var ready = false

    private val serviceListener = object : ServiceListener {
        override fun onUpdateInfo(info: AppUpdateInfo?, checkFromWelcome: Boolean) {
            ready = true
            val force = info != null && info.force && isNeedUpdate(info)
            listeners.forEach { it.onUpdateChecked(info, force) }
            if (isNeedUpdate(info)) {
                readyCallbacks.forEach { it() }
                readyCallbacks.clear()
            }
        }
    }

    init {
        UpdateService.instance.addListener(serviceListener)
    }

    fun addListener(listener: UpdateCheckListener) {
        if (!listeners.contains(listener)) listeners.add(listener)
    }

    fun removeListener(listener: UpdateCheckListener) {
        listeners.remove(listener)
    }

    /** Asks the server again when [refresh] or no answer is known yet, else reports the known one. */
    fun startCheck(refresh: Boolean) {
        if (refresh || !ready) {
            UpdateService.instance.checkUpdate(false)
        } else {
            serviceListener.onUpdateInfo(UpdateService.instance.updateInfo, false)
        }
    }

    /**
     * Runs [callback] once an answer offers a newer version: now if the last answer did (the
     * start-up check's too).
     */
    fun addReadyCallback(callback: () -> Unit) {
        if (isNeedUpdate(UpdateService.instance.updateInfo)) callback() else readyCallbacks.add(callback)
    }

    /** Opens the new version of [info]; true when it was opened now or before. */
    fun check(info: AppUpdateInfo?): Boolean =
        UpdateService.instance.isDownloading(info) || UpdateService.instance.openUpdate(info)

    companion object {
        private val INSTANCE by lazy { UpdateChecker() }

        @JvmStatic
        fun getInstance(): UpdateChecker = INSTANCE

        /** True when [info] offers a version above the running one. */
        @JvmStatic
        fun isNeedUpdate(info: AppUpdateInfo?): Boolean = UpdateService.isNewer(info)
    }
}
