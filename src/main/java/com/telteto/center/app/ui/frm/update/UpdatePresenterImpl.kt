/*
 * Runs an app update check through the shared UpdateChecker and shows the result. load registers a
 * listener and starts a check. A finished, non-null result is stored in updateInfo and sent to the
 * view. confirm hands the stored info back to the checker, and destroy unregisters the listener.
 */
package com.telteto.center.app.ui.frm.update

import android.app.Activity
import com.belsanex.base.ui.BasePresenter
import com.telteto.center.app.data.update.UpdateCheckListener
import com.telteto.center.app.data.update.UpdateChecker
import com.telteto.center.app.model.AppUpdateInfo

class UpdatePresenterImpl(activity: Activity?, updateView: UpdateContract.UpdateView?)
    :BasePresenter<UpdateContract.UpdateView>(updateView), UpdateContract.UpdatePresenter{

    private var activity: Activity?

    private var checking: Boolean = false

    var updateInfo: AppUpdateInfo? = null

    private var from: String? = null

    init {
        this.activity = activity
    }

    /**
     * Unregistering keeps later check results from reaching this presenter once it is destroyed.
     */
    override fun destroy() {
        activity = null
        checking = false
        UpdateChecker.getInstance().removeListener(updateListener)
        super.destroy()
    }

    override fun attachView(view: UpdateContract.UpdateView){
        this.view = view
    }

    override fun load() {
        // The listener is added before the check starts, so a result from this check can reach it.
        UpdateChecker.getInstance().addListener(updateListener)
        UpdateChecker.getInstance().startCheck(true)
    }

    override fun setFrom(from: String?) {
        this.from = from
    }

    // Reports to the view given at construction, not to a later attached one
    private val updateListener = object : UpdateCheckListener {
        override fun onUpdateChecked(info: AppUpdateInfo?, checking: Boolean) {
            // The checking parameter shadows the field, and results still in progress are skipped.
            if (info == null || checking) {
                return
            }

            updateInfo = info

            updateView?.setUpdateAppInfo(info.title, info.version, info.description)
        }
    }


    override fun confirm() {
        // updateInfo is null if no finished result has arrived yet.
        if (UpdateChecker.getInstance().check(updateInfo)) {
            return
        }
    }


}
