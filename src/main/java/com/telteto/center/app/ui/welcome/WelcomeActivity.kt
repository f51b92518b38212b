/*
 * Entry screen that reads the launching intent, reports app links and deep links, and then either
 * starts the welcome presenter or goes straight to the main screen. The presenter chooses the
 * destination and calls back openMainAct or openForceUpdateAct, and each of these finishes this
 * activity. A flag shared across the process records that a welcome screen has already been
 * created.
 */
package com.telteto.center.app.ui.welcome

import android.content.Intent
import android.os.Bundle
import com.belsanex.analytics.EventReporter
import com.belsanex.base.ui.BaseActivity
import com.telteto.center.app.ui.center.GameCenterActivity
import com.telteto.center.app.ui.update.ForceUpdateActivity
import com.telteto.center.app.ui.welcome.WelcomeContract.WelcomePresenter
import com.telteto.center.app.ui.welcome.WelcomeContract.WelcomeView

class WelcomeActivity : BaseActivity(), WelcomeView {

    private var mPresenter: WelcomePresenter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // Runs before super.onCreate, so the presenter can start before the layout is set.
        handleIntent(intent)
        super.onCreate(savedInstanceState)
        setFullScreen()
        setContentView(2131492915)
        // Set after handleIntent, so the first launch in a process still starts the presenter. Any
        // later landing link goes straight to the main screen.
        isInitialized = true
    }

    private fun initPresenter() {
        // mPresenter is filled only through setPresenter. An existing presenter is reused, and
        // start is called on it again.
        if (mPresenter == null) {
            WelcomePresenterImpl(this, this)
        }
        mPresenter?.start()
    }

    override fun setPresenter(presenter: WelcomePresenter?) {
        mPresenter = presenter
    }

    override fun getPresenter(): WelcomePresenter? {
        return mPresenter
    }

    override fun openMainAct() {
        val intent = Intent(this, GameCenterActivity::class.java)
        startActivity(intent)
        finish()
    }

    override fun openForceUpdateAct() {
        startActivity(Intent(this, ForceUpdateActivity::class.java))
        finish()
    }

    override fun onDestroy() {
        mPresenter?.destroy()
        super.onDestroy()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        handleIntent(intent)
    }

    private fun handleIntent(intent: Intent?) {
        val action = intent?.action
        val uri = intent?.data

        if (Intent.ACTION_VIEW == action) {
            // Example: once the flag is set, a VIEW intent whose path ends in landing opens
            // GameCenterActivity without loading anything. Other intents, including galo links,
            // fall through to initPresenter.
            if (uri != null && uri.lastPathSegment == "landing") {
                EventReporter.reportAppLink(uri)
                if (!isInitialized) {
                    initPresenter()
                } else {
                    openMainAct()
                }
                return
            } else if (uri?.scheme == "galo") {
                EventReporter.reportDeepLink("galo")
            }
        }
        initPresenter()
    }

    companion object {
        /**
         * Lives in the companion, so it outlasts each activity instance for the life of the
         * process.
         */
        private var isInitialized = false
    }

}
