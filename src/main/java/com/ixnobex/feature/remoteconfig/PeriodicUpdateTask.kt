/*
 * Repeats remote config fetches on the handler from FileUtil.getMainHandler(). Setting
 * intervalInSeconds cancels any scheduled run and, when the value is positive, schedules the first
 * one. Each run fetches and then schedules the next after the same interval.
 */
package com.ixnobex.feature.remoteconfig

import com.ixnobex.feature.base.publish.log.PLogger

class PeriodicUpdateTask : Runnable {

    var intervalInSeconds: Long = 0
        set(value) {
            field = value
            if (field <= 0) {
                FileUtil.getMainHandler().removeCallbacks(this)
                PLogger.info("intervalInSeconds can't <= 0")
                return
            }

            FileUtil.getMainHandler().removeCallbacks(this)
            // Converts seconds to milliseconds, so 600 becomes 600000.
            FileUtil.getMainHandler().postDelayed(this, field*1000)
        }

    override fun run() {
        RemoteConfigManager.fetchRemoteConfig()
        FileUtil.getMainHandler().postDelayed(this, intervalInSeconds*1000)
    }
}
