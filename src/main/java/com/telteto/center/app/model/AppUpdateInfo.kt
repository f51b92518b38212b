package com.telteto.center.app.model

import com.google.gson.annotations.SerializedName

/** The newest version the server offers (update info answer). */
class AppUpdateInfo {
    var title: String? = null
    var content: String? = null
    var description: String? = null
    var version: String? = null

    /** The user must update before using the app. */
    @SerializedName("force")
    var force: Boolean = false

    /** Where the new version is got (store page or APK). */
    var url: String? = null
}
