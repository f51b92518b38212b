package com.telteto.center.app.manager.update

import com.telteto.center.app.model.AppUpdateInfo

interface UpdateCheckListener {
    /**
     * [info] is the offered version (null when none or the check failed); [checkFromWelcome] is
     * true when a check started from the welcome screen found a newer version that must be
     * installed.
     */
    fun onUpdateInfo(info: AppUpdateInfo?, checkFromWelcome: Boolean)
}
