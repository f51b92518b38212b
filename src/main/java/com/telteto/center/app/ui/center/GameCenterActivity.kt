/*
 * Hosts the main screen, where a bottom menu switches between four tab fragments kept in one
 * container, and a presenter drives further navigation through the View callbacks. onCreate clears
 * any tab fragments the system restored, restores the recent-module lists into RecentModuleStore,
 * creates and starts the presenter, and handles the launch intent. It then asks for storage
 * permission and registers the install receiver. mLastFrm tracks the visible tab and drives
 * back-press handling, the invite float button and the isCur checks. A second slot, mFrmContainer,
 * holds an overlay fragment that back dismisses first.
 */
package com.telteto.center.app.ui.center

import android.Manifest
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.fragment.app.Fragment
import com.belsanex.analytics.EventReporter
import com.belsanex.base.AppAnalytics
import com.belsanex.base.RunTime
import com.belsanex.base.permission.PermissionRequester
import com.belsanex.base.util.Logger
import com.belsanex.base.util.ToastUtil
import com.belsanex.login.base.BaseSaveInfoActivity
import com.belsanex.task.TaskManager
import com.belsanex.task.logic.TaskClickHandler
import com.belsanex.task.ui.frm.main.EarnMoneyFrm
import com.ixnobex.library.base.util.thread.TaskRunner
import com.telteto.center.app.ApkInstallHelper
import com.telteto.center.app.DownloadManager
import com.telteto.center.app.R
import com.telteto.center.app.core.contract.ContractHolder as RecentModuleStore
import com.telteto.center.app.ui.frm.center.GameCenterFragment
import com.telteto.center.app.ui.frm.me.MeFragment
import com.telteto.center.app.ui.frm.recommend.RecommendFrm
import com.telteto.center.app.widget.BtmMenuLayout
import com.telteto.center.app.widget.InviteFloatButton
import pub.devrel.easypermissions.EasyPermissions

class GameCenterActivity : BaseSaveInfoActivity(), GameCenterContract.View, EasyPermissions.PermissionCallbacks {

    /**
     * Fragment currently shown in R.id.container; it is null until the first tab is added.
     */
    private var mLastFrm: Fragment? = null
    /**
     * Overlay fragment placed in R.id.frame_layout by showCenterFrm. While it is non-null, the
     * next back press only removes it.
     */
    private var mFrmContainer: Fragment? = null
    private var mPresenter: GameCenterContract.Presenter? = null
    private lateinit var mBtmMenuLayout: BtmMenuLayout

    override fun getPresenter(): GameCenterContract.Presenter? = mPresenter
    private var mFloatButton: InviteFloatButton? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        setUiStatusBar()
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        initView()
        // Clearing restored tab fragments before any tab is added means the later
        // findFragmentByTag lookups in changeFrm start from an empty set.
        removeAllFrm()
        restoreSaveState(savedInstanceState)
        // A presenter is created only if none has been set yet. mPresenter stays null unless
        // setPresenter is called.
        if (mPresenter == null) {
            GameCenterPresenter(this, this)
        }
        mPresenter?.start()
        handleLaunchIntent()

        checkPermission()
        registerApkInstallReceiver()
    }

    override fun onResume() {
        super.onResume()
        mPresenter?.resume()
    }

    override fun setPresenter(presenter: GameCenterContract.Presenter) {
        mPresenter = presenter
    }


    private fun initView() {
        mBtmMenuLayout = findViewById(R.id.menu_layout)
        mFloatButton = findViewById(R.id.fl_invite_button)
    }

    override fun setView() {
        initListener()
    }

    private fun initListener() {
        mBtmMenuLayout.setSelectMenuListener {
            this@GameCenterActivity.selectMenuId(it)
        }
    }

    /**
     * Maps a menu tag to a tab. Each case swaps the fragment, reports the tab, sets TaskManager's
     * isTaskRunning (false only on the task tab) and updates the float button. The task tab opens
     * only when the presenter's canShowTest returns true. Otherwise the menu is pointed back at
     * its currentTag, and the earn_money event is reported in both cases.
     */
    private fun selectMenuId(itemId: String?) {
        when (itemId) {
            TAG_HOME -> {
                changeFrm(TAG_HOME)
                EventReporter.reportMainTab("main")
                //任务
                TaskManager.getInstance().isTaskRunning = true
                setFloatButtonVisibility(true, false)
            }
            TAG_TASK -> {
                if (mPresenter != null && mPresenter!!.canShowTest()) {
                    changeFrm(TAG_TASK)
                    TaskManager.getInstance().isTaskRunning = false
                    setFloatButtonVisibility(false, false)
                } else {
                    val currentTag = mBtmMenuLayout.currentTag
                    if (!TextUtils.isEmpty(currentTag)) {
                        mBtmMenuLayout.selectTag(currentTag!!)
                    }
                }
                EventReporter.reportMainTab("earn_money")
            }
            TAG_RECOMMEND -> {
                changeFrm(TAG_RECOMMEND)
                EventReporter.reportMainTab("recommend")
                //任务
                TaskManager.getInstance().isTaskRunning = true

                setFloatButtonVisibility(true, false)
            }
            TAG_ME -> {
                changeFrm(TAG_ME)
                // Only the me tab calls setNeedReport(false), and no other branch here sets it
                // back.
                AppAnalytics.setNeedReport(false)
                EventReporter.reportMainTab("me")
                TaskManager.getInstance().isTaskRunning = true
                setFloatButtonVisibility(false, false)
            }
            else -> {

            }
        }
    }

    /**
     * Adds the home fragment directly, without hiding mLastFrm, and records it as the visible tab.
     */
    override fun selectCenterMenu() {
        val frm = GameCenterFragment()
        supportFragmentManager.beginTransaction()
                .add(R.id.container, frm, TAG_HOME)
                .commitAllowingStateLoss()
        mLastFrm = frm
    }

    /**
     * Shows the fragment already added under the tag, or else creates the matching one and adds it
     * under that tag, so each tab keeps its state across switches. Example: home to me to home
     * hides home and adds MeFragment, then hides me and shows the existing home. An unknown tag
     * gets a blank Fragment.
     */
    private fun changeFrm(tag: String?) {
        val fragmentManager = supportFragmentManager
        val transaction = fragmentManager.beginTransaction()
        if (mLastFrm != null) {
            transaction.hide(mLastFrm!!)
        }
        var fragment = fragmentManager.findFragmentByTag(tag)
        if (fragment == null) {
            fragment = when {
                TAG_HOME == tag -> {
                    GameCenterFragment()
                }
                TAG_ME == tag -> {
                    MeFragment()
                }
                TAG_RECOMMEND == tag -> {
                    RecommendFrm()
                }
                TAG_TASK == tag -> {
                    EarnMoneyFrm()
                }
                else -> {
                    Fragment()
                }
            }
            transaction.add(R.id.container, fragment, tag)
        } else {
            transaction.show(fragment)
        }
        mLastFrm = fragment
        // commitAllowingStateLoss lets a switch go through even after onSaveInstanceState,
        // although that change may then be missing from the saved state.
        transaction.commitAllowingStateLoss()
    }


    override fun onDestroy() {
        mPresenter?.destroy()
        DownloadManager.release()
        DownloadManager.release()
        super.onDestroy()
    }

    /**
     * Removes every tab fragment found by tag in one transaction. Errors are logged, not rethrown,
     * so onCreate continues.
     */
    private fun removeAllFrm() {
        try {
            val fm = supportFragmentManager
            val ts = fm.beginTransaction()
            var fragment = fm.findFragmentByTag(TAG_HOME)
            if (fragment != null) {
                ts.remove(fragment)
            }
            fragment = fm.findFragmentByTag(TAG_RECOMMEND)
            if (fragment != null) {
                ts.remove(fragment)
            }
            fragment = fm.findFragmentByTag(TAG_ME)
            if (fragment != null) {
                ts.remove(fragment)
            }
            fragment = fm.findFragmentByTag(TAG_TASK)
            if (fragment != null) {
                ts.remove(fragment)
            }
            // The synchronous commit makes the removals visible at once to the lookups that
            // follow.
            ts.commitNowAllowingStateLoss()
        } catch (e: Exception) {
            Logger.logException(e)
        }

    }

    private var isBackPressed = false
    private var mBackPressedTime: Long = 0

    /**
     * Back is handled in layers: the overlay first, then tab-level handling, then a double-press
     * exit. Exiting needs two presses within BACK_PRESS_DUR (2000 ms). A press at t=0 shows the
     * tip and one at t=1500 exits, while one at t=2500 only restarts the window and shows the tip
     * again.
     */
    override fun onBackPressed() {
        if (mFrmContainer != null) {
            removeFragment(mFrmContainer!!)
            mFrmContainer = null
            return
        }
        if (onBackPressForFrmChange()) return
        if (isBackPressed) {
            if (System.currentTimeMillis() - mBackPressedTime <= BACK_PRESS_DUR) {
                super.onBackPressed()
            } else {
                isBackPressed = true
                mBackPressedTime = System.currentTimeMillis()
                ToastUtil.showExitTip(this)
            }
        } else {
            isBackPressed = true
            mBackPressedTime = System.currentTimeMillis()
            ToastUtil.showExitTip(this)
        }
    }

    /**
     * Returns true when the press was consumed. EarnMoneyFrm gets the first chance to handle it,
     * and any tab other than home switches to home through the menu. Exit can therefore proceed
     * only from the home tab, or before any tab is shown.
     */
    private fun onBackPressForFrmChange(): Boolean {
        if (mLastFrm == null) return false
        if (mLastFrm is EarnMoneyFrm) {
            if ((mLastFrm as EarnMoneyFrm).onBackPressed()) return true
        }
        if (mLastFrm !is GameCenterFragment) {
            mBtmMenuLayout.selectTag(TAG_HOME)
            return true
        }

        return false
    }

    /**
     * After the task tag is selected, the sub-selection is passed on only if mLastFrm is an
     * EarnMoneyFrm at that point. A negative selection skips it.
     */
    override fun changeToEarnMoney(selection: Int) {
        mBtmMenuLayout.selectTag(TAG_TASK)
        if (selection >= 0 && mLastFrm != null && mLastFrm is EarnMoneyFrm) {
            (mLastFrm as EarnMoneyFrm).setSelected(selection)
        }
    }

    override fun changeToHotFrm() {
        mBtmMenuLayout.selectTag(TAG_RECOMMEND)
    }

    override fun showEarnMoneyFiftyTip() {
        mBtmMenuLayout.mTaskTipIv.visibility = View.VISIBLE
        AppAnalytics.setFiftyTipShown(true)
    }

    override fun changeToCenterFrm() {
        mBtmMenuLayout.selectTag(TAG_HOME)
    }

    /**
     * Unless called from the activated path, hides the task entry and sets the bar's weightSum to
     * 3. On GP builds it also hides recommend and drops one more weight, so 3 becomes 2 when both
     * apply.
     */
    override fun hideEarnMoney(isFromActivited: Boolean) {
        if (!isFromActivited) {
            if (TAG_TASK == TAG_TASK) {
                mBtmMenuLayout.mTaskMenuLl.visibility = View.GONE
                mBtmMenuLayout.mRootLv.weightSum = 3f
            }
        }
        if (RunTime.isBuildGp) {
            mBtmMenuLayout.mRecommendMenuLl.visibility = View.GONE
            mBtmMenuLayout.mRootLv.weightSum = mBtmMenuLayout.mRootLv.weightSum.toInt() - 1F
        }
    }

    /**
     * A false visibility always hides the button. A true visibility shows it only on the home or
     * recommend tab and hides it elsewhere. When delayed, any pending message 1 is cleared and a
     * new one is posted for 1000 ms on the button's delayHandler.
     */
    override fun setFloatButtonVisibility(visibility: Boolean, delayed: Boolean) {
        if (mFloatButton == null) return
        if (visibility) {
            if (isCurHomeFrm || isCurRecommendFrm) {
                if (delayed) {
                    mFloatButton!!.delayHandler.removeMessages(1)
                    mFloatButton!!.delayHandler.sendEmptyMessageDelayed(1, 1000)
                } else {
                    mFloatButton!!.show()
                }
            } else {
                mFloatButton!!.hide()
            }
        } else {
            mFloatButton!!.hide()
        }
    }

    /**
     * This check and the ones below return false until a tab is shown, and otherwise test the type
     * of mLastFrm.
     */
    override val isCurMeFrm: Boolean
        get() {
            return if (mLastFrm == null) {
                false
            } else mLastFrm is MeFragment
        }

    override val isCurEarnMoneyFrm: Boolean
        get() {
            return if (mLastFrm == null) {
                false
            } else mLastFrm is EarnMoneyFrm
        }

    val isCurHomeFrm: Boolean
        get() {
            return if (mLastFrm == null) {
                false
            } else mLastFrm is GameCenterFragment
        }

    val isCurRecommendFrm: Boolean
        get() {
            return if (mLastFrm == null) {
                false
            } else mLastFrm is RecommendFrm
        }

    /**
     * Stores frm as the overlay and places it in R.id.frame_layout, where onBackPressed later
     * removes it.
     */
    override fun showCenterFrm(frm: Fragment) {
        mFrmContainer = frm
        if (mFrmContainer != null) {
            replaceFragmentNow(mFrmContainer!!, R.id.frame_layout)
        }
    }

    /**
     * Picks the pressed or normal me-button drawable depending on whether the me tab is visible.
     */
    override fun hideRgMeBtnPoint() {
        if (mLastFrm is MeFragment) {
            setRgMeBtnDrawable(R.drawable.bg_switch_me_pre)
        } else {
            setRgMeBtnDrawable(R.drawable.bg_switch_me_normal)
        }
    }

    override fun setRgMeBtnDrawable(resId: Int) {
        mBtmMenuLayout.setMeDrawable(resId)
    }


    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // setIntent makes handleLaunchIntent read this new intent rather than the one the activity
        // started with.
        setIntent(intent)
        handleLaunchIntent()
    }

    /**
     * Only the DOWNLOAD action is handled, by reporting the me_download tab. A missing or
     * different action does nothing.
     */
    private fun handleLaunchIntent() {
        val intent = intent ?: return
        val action = intent.getStringExtra(ACTION)
        if (TextUtils.isEmpty(action)) return
        when (action) {
            DOWNLOAD -> {
                ApkInstallHelper.reportTab("me_download")
            }
        }
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results are forwarded to TaskClickHandler as well as to the base class.
        TaskClickHandler.getInstance().onActivityResult(this, requestCode, resultCode)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    override fun onPermissionsGranted(requestCode: Int, perms: List<String>) {
    }

    /**
     * On the first denial where some permission is permanently denied, hands off to
     * PermissionRequester once. mFirstRequestPermission stops later denials from repeating this.
     */
    override fun onPermissionsDenied(requestCode: Int, perms: List<String>) {
        super.onPermissionsDenied(requestCode, perms)
        if (mFirstRequestPermission && EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            mFirstRequestPermission = false
            PermissionRequester.getInstance().request()
        }
    }

    private var mFirstRequestPermission = true

    /**
     * Skipped on GP builds. Otherwise, if either storage permission is missing, the request is
     * posted after 300 ms.
     */
    private fun checkPermission() {
        if (RunTime.isBuildGp) return
        var hasPermission = EasyPermissions.hasPermissions(this, *arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE))
        if (!hasPermission) {
            TaskRunner.runDelayed({
                toRequestPermission()
            }, 300)
        }
    }

    private fun toRequestPermission() {
        EasyPermissions.requestPermissions(this, this.getString(R.string.permissions_explanation), 1,
                *arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE))
    }

    private fun registerApkInstallReceiver() {
        ApkInstallHelper.registerReceiver()
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        super.onRestoreInstanceState(savedInstanceState)
        restoreSaveState(savedInstanceState)
    }

    /**
     * Reads both parcelable lists back into RecentModuleStore's contract, and a null bundle leaves
     * them unchanged. This runs from both onCreate and onRestoreInstanceState, writing the same
     * values each time.
     */
    private fun restoreSaveState(savedInstanceState: Bundle?) {
        if (savedInstanceState == null) return
        RecentModuleStore.courseOptionPresenterContract.recentModuleList =
                savedInstanceState.getParcelable("_recently_module_list")

        RecentModuleStore.courseOptionPresenterContract.recentModuleListRe =
                savedInstanceState.getParcelable("_recently_module_list_re")
    }

    /**
     * Saves the two lists under the same keys that restoreSaveState reads.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelable("_recently_module_list",
                RecentModuleStore.courseOptionPresenterContract.recentModuleList)

        outState.putParcelable("_recently_module_list_re",
                RecentModuleStore.courseOptionPresenterContract.recentModuleListRe)
    }

    /**
     * The tag strings serve both as fragment-manager tags and as the ids exchanged with
     * BtmMenuLayout through selectTag and the menu listener.
     */
    companion object {
        const val TAG_HOME = "home"
        const val TAG_RECOMMEND = "recommend"
        const val TAG_TASK = "task"
        const val TAG_ME = "me"

        private const val BACK_PRESS_DUR = 2000

        /**
         * Intent extra key read by handleLaunchIntent; DOWNLOAD is the only value it acts on.
         */
        const val ACTION = "action_extra_key"
        const val DOWNLOAD = "download"
    }
}
