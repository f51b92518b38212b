package com.telteto.center.app

import com.telteto.center.app.manager.update.UpdateCheckListener
import com.telteto.center.app.manager.update.UpdateChecker

/** The app's start-up services: the update check the welcome screen waits for. */
class AppCore private constructor() {

    fun addListener(listener: UpdateCheckListener) = UpdateChecker.instance.addListener(listener)

    fun removeListener(listener: UpdateCheckListener) = UpdateChecker.instance.removeListener(listener)

    /** The start-up update check. */
    fun check() = UpdateChecker.instance.checkUpdate(true)

    companion object {
        @JvmStatic
        val instance: AppCore by lazy { AppCore() }
    }
}
