package com.telteto.center.app.web

import android.app.Activity
import android.content.Context
import com.belsanex.analytics.EventReporter
import com.belsanex.base.RunTime
import com.telteto.center.app.download.ApkDownloadPrompt
import com.telteto.center.app.download.apk.ApkChecker
import com.telteto.center.app.model.GameItem
import com.telteto.center.app.model.ModuleList

/**
 * Opens a tapped game: an H5 game in the in-app browser on its gameUrl, an APK game in the
 * download path.
 */
object GameJumper {

    @JvmStatic
    fun jump(context: Context?, module: ModuleList?, item: GameItem?, from: String?, pageId: String?) {
        if (context == null || item == null) {
            return
        }
        if (ApkChecker.isApkGame(item)) {
            ApkDownloadPrompt.show(context, item)
            return
        }
        EventReporter.reportGameClick(from, item.gameId, item.name, item.whereat,
                module?.moduleId?.toString(), module?.moduleName, module?.moduleLoc?.toString(),
                pageId, item.gameUrl)
        BrowserSimpleActivity.startInstance(context, item.gameUrl, item.name, from, module, item, pageId)
    }

    @JvmStatic
    fun jumpTo(context: Context?, module: ModuleList?, item: GameItem?, from: String?, pageId: String?) {
        jump(context, module, item, from, pageId)
    }

    /** A game shown outside a module (the recommend page's featured game). */
    @JvmStatic
    fun jump(activity: Activity?, from: String?, item: GameItem?) {
        jump(activity, null, item, from, null)
    }

    /** The privacy policy page. */
    @JvmStatic
    fun jump(activity: Activity?) {
        BrowserSimpleActivity.startInstance(activity, RunTime.WEB_POLICY, null, "normal")
    }
}
