package com.telteto.center.app.data.update

import com.telteto.center.app.model.AppUpdateInfo

interface UpdateCheckListener {
    /** [info] is the offered version or null; [force] is true when it is newer and must be installed. */
    fun onUpdateChecked(info: AppUpdateInfo?, force: Boolean)
}
