package com.telteto.center.app

import com.ixnobex.feature.download.core.model.DownloadTask

/**
 * The number shown on the "downloads" badge: APK downloads that are running or done but not yet
 * installed.
 */
object DownloadCountObserver {

    @JvmStatic
    fun observe(callback: (Int) -> Unit) {
        val count = DownloadManager.getInstance().tasks.count {
            it.isRunning || it.state == DownloadTask.STATE_COMPLETED
        }
        callback(count)
    }
}
