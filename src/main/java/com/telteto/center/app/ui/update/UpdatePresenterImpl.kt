/*
 * Connects the update screen to the shared UpdateChecker. checkUpdate registers a listener and
 * starts a check. The listener stores each result and pushes its title, content and version to the
 * view. startDownload hands the stored result to the checker unless that result is already
 * downloading. destroy unregisters the listener and drops the activity, so later results are not
 * shown.
 */
package com.telteto.center.app.ui.update

import android.app.Activity
import com.belsanex.base.device.DeviceIdManager
import com.belsanex.base.ui.BasePresenter
import com.telteto.center.app.manager.update.UpdateCheckListener
import com.telteto.center.app.manager.update.UpdateChecker
import com.telteto.center.app.model.AppUpdateInfo
import com.telteto.center.app.ui.update.UpdateContract.UpdatePresenter
import com.telteto.center.app.ui.update.UpdateContract.UpdateView

class UpdatePresenterImpl(activity: Activity, view: UpdateView?) : BasePresenter<UpdateView>(view), UpdatePresenter {

    private var appUpdateInfo: AppUpdateInfo? = null

    /**
     * Cleared in destroy. The listener treats a null here as the screen being gone and skips the
     * view.
     */
    private var activity: Activity? = activity

    private val listener = object : UpdateCheckListener {
        override fun onUpdateInfo(info: AppUpdateInfo?, checkFromWelcome: Boolean) {
            // Stored even when null, so startDownload always works with the latest result.
            appUpdateInfo = info
            if (info == null || this@UpdatePresenterImpl.activity == null) {
                return
            }

            val updateView = this@UpdatePresenterImpl.view
            updateView?.setAppUpdateInfo(info.title, info.content, info.version)
        }
    }

    override fun destroy() {
        DeviceIdManager.release()
        UpdateChecker.instance.removeListener(listener)
        activity = null
        super.destroy()
    }

    override fun checkUpdate() {
        // The listener is added before the check starts, so it is in place for whatever result the
        // check delivers.
        UpdateChecker.instance.addListener(listener)
        UpdateChecker.instance.checkUpdate(false)
    }

    override fun startDownload() {
        // appUpdateInfo is null until a result has arrived, and it is passed on unchanged.
        if (UpdateChecker.instance.isDownloading(appUpdateInfo)) {
            return
        }
        UpdateChecker.instance.openUpdate(appUpdateInfo)
    }


    companion object
}
