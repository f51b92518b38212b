package com.telteto.center.app

/** The me tab's name for the update check. */
typealias AppUpdateManager = com.telteto.center.app.data.update.UpdateChecker
