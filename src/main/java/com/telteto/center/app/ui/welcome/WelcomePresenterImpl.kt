/*
 * Decides where the welcome screen goes next. start waits for a device id if needed, then
 * refreshes the login state, loads task ads and starts an update check. Each finished ad load and
 * each non-forced update result raises loadCount, and once it reaches two the view opens the main
 * screen. A forced update result opens the update screen instead. After every ad load, entries
 * without a loaded ad or with a load time not before now are removed from the shared ad map.
 */
package com.telteto.center.app.ui.welcome

import android.app.Activity
import android.text.TextUtils
import com.belsanex.ad.AdManager
import com.belsanex.base.device.DeviceIdManager
import com.belsanex.base.ui.BasePresenter
import com.belsanex.base.util.Logger
import com.belsanex.base.util.ThreadUtil
import com.belsanex.login.UserManager
import com.belsanex.storage.LocalStorage
import com.belsanex.task.logic.TaskLogic
import com.telteto.center.app.AppCore
import com.telteto.center.app.app.GameCenterApplication
import com.telteto.center.app.manager.update.UpdateCheckListener
import com.telteto.center.app.model.AppUpdateInfo
import com.telteto.center.app.ui.welcome.WelcomeContract.WelcomePresenter
import com.telteto.center.app.ui.welcome.WelcomeContract.WelcomeView

class WelcomePresenterImpl(activity: WelcomeActivity?, mView: WelcomeView) :
    BasePresenter<WelcomeView>(mView), WelcomePresenter {

    /**
     * A forced update skips the loadCount increment and stops this listener, so the main screen is
     * not opened from this path.
     */
    private val updateCallback = object : UpdateCheckListener {
        // Only the flag is read, as the forced-update decision. The info object itself is ignored.
        override fun onUpdateInfo(info: AppUpdateInfo?, checkFromWelcome: Boolean) {
            forceUpdate = checkFromWelcome
            onUpdateChecked()
        }
    }

    private var activity: Activity? = activity

    /**
     * Set in start and later compared with the time at which tryOpenMain runs.
     */
    private var startTime: Long = 0
    private var loadCount: Int = 0
    private var forceUpdate = false


    override fun destroy() {
        activity = null
        AppCore.instance.removeListener(updateCallback)
        super.destroy()
    }

    override fun start() {
        startTime = System.currentTimeMillis()

        DeviceIdManager.load()

        if (TextUtils.isEmpty(DeviceIdManager.getDid())) {
            // If there is no device id yet (null or empty), initServices is handed to the
            // application to run later, and nothing else starts now.
            GameCenterApplication.getApplication().setDidRunnable(Runnable { initServices() })
            return
        }

        initServices()
    }

    private fun initAds() {
        // Set before load is called, so the callback is already in place for the load's result.
        TaskLogic.instance.setAdLoadCallback {
            loadCount++
            tryOpenMain()
            // 清除过期广告
            removeExpiredAds()
        }

        TaskLogic.instance.load()
        // Registered before check, so the update result reaches this presenter.
        AppCore.instance.addListener(updateCallback)
        AppCore.instance.check()
    }


    private fun initServices() {
        UserManager.getInstance()
        UserManager.refreshLoginState()

        initAds()
    }

    private fun tryOpenMain() {
        // Needs two increments, for example one ad load and one non-forced update result. A single
        // event alone never opens the main screen.
        if (loadCount >= 2) {
            val endTime = System.currentTimeMillis()
            Logger.d("WelcomePresenter", "load data time:" + (endTime - startTime))
            // If any time has passed since start, the screen opens at once. Otherwise the delay is
            // the negated elapsed time, so an elapsed time of 0 gives a delay of 0.
            if (endTime - startTime > 0) {
                val myView = view
                myView?.openMainAct()
                return
            }

            val delay = 0 - (endTime - startTime)
            Logger.d("WelcomePresenter", "load data time:$delay")
            ThreadUtil.postDelayed(OpenMainRunnable(this), delay)
        }
    }

    /**
     * Reads the presenter's view when it runs, not when it is posted.
     */
    private class OpenMainRunnable constructor(private val presenter: WelcomePresenterImpl) :
        Runnable {
        override fun run() {
            val myView = presenter.view
            myView?.openMainAct()
        }
    }

    /**
     * 清除过期广告
     */
    private fun removeExpiredAds() {
        val adManager = AdManager.instance

        val now: Long = LocalStorage.instance.getCurrentTime()

        val iterator = adManager.ads.iterator()
        while (iterator.hasNext()) {
            val entry = iterator.next()
            val container = entry.value
            val adLoader = container?.adLoader
            // An entry is kept only if its loader has an ad and its load time is before now. For
            // example, with now at 1000, load time 999 is kept and 1000 is removed, as is any
            // entry with a null container.
            if (adLoader != null && adLoader.hasAd() && container!!.getLoadTime() < now) {
                continue
            }

            Logger.d(AdManager.TAG, "removeTimeOutAd : " + entry.key)

            // The loader's listener is cleared before the entry is dropped from the map.
            adLoader?.setListener(null)
            iterator.remove()
        }
    }

    private fun onUpdateChecked() {
        // With WelcomeActivity as the view, opening the update screen also finishes the welcome
        // screen.
        if (forceUpdate) {
            AppCore.instance.removeListener(updateCallback)
            val myView = view
            myView?.openForceUpdateAct()
            return
        }

        loadCount++
        tryOpenMain()
    }

    companion object
}
