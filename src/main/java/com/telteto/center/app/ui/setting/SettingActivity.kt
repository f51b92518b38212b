/*
 * Shows the settings screen and routes its taps: back, the delete-APK switch, cache clearing,
 * about and logout. Cache size, cache clearing and logout go to a SettingContract.Presenter, which
 * calls back through setCacheSize, setShowLogoutRv and showLogoutFrm. Logout asks for confirmation
 * in a fragment placed in the shadow_content container, and mLogoutFrmShow records that it is up
 * so the back key closes it first. toSureLogOut is the confirmed path: it checks the network,
 * closes the fragment, then asks the presenter to log out.
 */
package com.telteto.center.app.ui.setting

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.belsanex.analytics.EventReporter
import com.belsanex.analytics.SettingEvents
import com.belsanex.base.AppAnalytics
import com.belsanex.base.RunTime
import com.belsanex.base.util.PrefUtil
import com.belsanex.base.util.ToastUtil
import com.belsanex.login.UserManager
import com.belsanex.login.base.BaseSaveInfoActivity
import com.telteto.center.app.R
import com.telteto.center.app.core.LoginChecker
import com.telteto.center.app.ui.about.AboutActivity
import com.telteto.center.app.ui.frm.logout.LogoutSureFrm

class SettingActivity : BaseSaveInfoActivity(), View.OnClickListener, SettingContract.View {
    private var mPresenter: SettingContract.Presenter? = null

    override fun setPresenter(presenter: SettingContract.Presenter?) {
        mPresenter = presenter
    }

    override fun getPresenter(): SettingContract.Presenter? {
        return mPresenter
    }

    private lateinit var mBackIv: ImageView
    private lateinit var mTitleTv: TextView
    private lateinit var mDeleteApkRv: RelativeLayout
    private lateinit var mDeleteIv: ImageView
    private lateinit var mClearCacheRv: RelativeLayout
    private lateinit var mClearCacheTv: TextView
    private lateinit var mAboutRv: RelativeLayout
    private lateinit var mLogoutRv: RelativeLayout

    //logout
    private var mLogoutSureFrm: LogoutSureFrm? = null
    /**
     * True while the logout confirmation fragment is on screen. showLogoutSureFrm sets it and
     * onBackPressed clears it.
     */
    private var mLogoutFrmShow: Boolean = false

    companion object {
        @JvmStatic
        fun launch(context: Context?) {
            val i = Intent(context, SettingActivity::class.java)
            context?.startActivity(i)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        setUiStatusBar()
        super.onCreate(savedInstanceState)
        setContentView(R.layout.act_setting)
        // The order matters: loadData and setViewForGp read lateinit views, and they would throw
        // if they ran before initView assigned those views.
        initView()
        initListener()
        loadData()
        setViewForGp()
    }

    override fun onDestroy() {
        // Detaching makes the presenter drop its activity reference and its login listener before
        // the screen goes away.
        mPresenter?.detach()
        super.onDestroy()
    }

    private fun initView() {
        mBackIv = findViewById(R.id.top_title_back)
        mBackIv.visibility = View.VISIBLE
        mTitleTv = findViewById(R.id.top_title_text)
        mTitleTv.setText(R.string.hd_setting)
        mDeleteApkRv = findViewById(R.id.setting_delete_apk)
        mDeleteIv = findViewById(R.id.setting_delete_im)
        mClearCacheRv = findViewById(R.id.setting_clear_cache)
        mClearCacheTv = findViewById(R.id.setting_cache_size_tv)
        mAboutRv = findViewById(R.id.setting_about_us)
        mLogoutRv = findViewById(R.id.setting_log_out)
        moveStatusBarHeight(findViewById(R.id.rl_header))
    }

    private fun setViewForGp() {
        // When RunTime.isBuildGp is set, the delete-APK row is hidden, though initListener still
        // attaches its listener.
        if (RunTime.isBuildGp) {
            mDeleteApkRv.visibility = View.GONE
        }
    }

    private fun initListener() {
        mBackIv.setOnClickListener(this)
        mDeleteIv.setOnClickListener(this)

        mClearCacheRv.setOnClickListener(this)
        mAboutRv.setOnClickListener(this)
        mLogoutRv.setOnClickListener(this)
        mDeleteApkRv.setOnClickListener(this)
    }

    private fun loadData() {
        // A presenter is built only when none is set. mPresenter itself is filled only through
        // setPresenter, so the presenter calls below run only if that has happened.
        if (mPresenter == null) {
            SettingPresenter(this, this)
        }
        mPresenter?.loadCacheSize()
        setDeleteApkIcon()
        setShowLogoutRv()
        EventReporter.reportSettingPage()
    }

    override fun setShowLogoutRv() {
        val um = UserManager.getInstance()
        if (um.isLoggedIn) {
            mLogoutRv.visibility = View.VISIBLE
        } else {
            mLogoutRv.visibility = View.GONE
        }
    }

    private fun setDeleteApkIcon() {
        if (AppAnalytics.isDeleteApkOn()) {
            mDeleteIv.setImageResource(R.drawable.icon_switch_on)
        } else {
            mDeleteIv.setImageResource(R.drawable.icon_switch_off)
        }
    }

    override fun setCacheSize(size: String) {
        mClearCacheTv.text = size
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.top_title_back -> finish()
            R.id.setting_delete_im, R.id.setting_delete_apk -> {
                // The stored switch is flipped. For example, when it is off, true is written under
                // delete_apk, the icon is redrawn from AppAnalytics.isDeleteApkOn(), and "on" is
                // reported.
                val isOpen = AppAnalytics.isDeleteApkOn()
                PrefUtil.put("delete_apk", !isOpen)
                setDeleteApkIcon()
                if (!isOpen) {
                    SettingEvents.reportDeleteApk("on")
                } else {
                    SettingEvents.reportDeleteApk("off")
                }
            }
            R.id.setting_clear_cache -> {
                mPresenter?.clearCache()
                SettingEvents.reportClearCache()
            }
            R.id.setting_about_us -> {
                AboutActivity.launch(this)
            }
            R.id.setting_log_out -> {
                showLogoutSureFrm()
            }
        }
    }

    private fun showLogoutSureFrm() {
        // The fragment is created once and reused on later taps.
        if (mLogoutSureFrm == null) {
            mLogoutSureFrm = LogoutSureFrm()
        }
        mLogoutFrmShow = true
        replaceFragmentNow(mLogoutSureFrm, R.id.shadow_content)
    }

    fun toSureLogOut() {
        LoginChecker.getInstance()
        // Without a network, the confirmation fragment stays open and no logout is attempted.
        if (!LoginChecker.verify()) {
            ToastUtil.show(this, R.string.toast_no_network)
            return
        }
        // While the confirmation is up, this onBackPressed call only removes the fragment and
        // leaves the activity open.
        onBackPressed()
        mPresenter?.logout()
        SettingEvents.reportLogout()
    }

    override fun showLogoutFrm() {
        // This runs when the presenter's login listener sees a cancelled login. It re-checks
        // whether the logout row should be visible.
        setShowLogoutRv()
    }

    override fun onBackPressed() {
        if (mLogoutFrmShow) {
            mLogoutFrmShow = false
            removeFragment(mLogoutSureFrm)
        } else {
            super.onBackPressed()
        }
    }
}
