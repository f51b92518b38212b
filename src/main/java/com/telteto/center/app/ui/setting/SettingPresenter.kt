/*
 * Measures and clears the app's cache folders off the main thread and passes login changes on to
 * the settings view. A login listener is registered on construction and removed in detach, which
 * also drops the activity reference. clearCache deletes the internal, external and RunTime cache
 * folders, then calls loadCacheSize. That method sums the same three folders in another background
 * task and posts the formatted text to the view on the main thread.
 */
package com.telteto.center.app.ui.setting

import android.app.Activity
import android.os.Environment
import com.belsanex.base.RunTime
import com.belsanex.base.ui.BasePresenter
import com.belsanex.base.util.FileUtil
import com.belsanex.base.util.ThreadUtil
import com.belsanex.base.util.ToastUtil
import com.belsanex.login.LoginListener
import com.belsanex.login.UserManager
import com.telteto.center.app.R
import java.io.File
import java.math.BigDecimal

class SettingPresenter(activity: Activity, view: SettingContract.View) : BasePresenter<SettingContract.View>(view), SettingContract.Presenter {

    private val listener = object : LoginListener() {
        override fun onCancel() {
            super.onCancel()
            mView?.showLogoutFrm()
        }

        override fun onStateChanged(changeType: Int, isLogin: Boolean) {
            super.onStateChanged(changeType, isLogin)
            mView?.setShowLogoutRv()
        }
    }

    var activity: Activity? = activity

    init {
        UserManager.getInstance()
        UserManager.addListener(listener)
    }

    override fun detach() {
        activity = null
        UserManager.getInstance()
        UserManager.removeListener(listener)
        super.detach()
    }

    override fun clearCache() {
        ThreadUtil.runOnBackground(Runnable {
            FileUtil.clear(activity?.cacheDir)
            // The external cache is cleared only when external storage is mounted. loadCacheSize
            // makes the same check, so both methods cover the same folders.
            if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
                FileUtil.clear(activity?.externalCacheDir)
            }
            FileUtil.clear(File(RunTime.getPathCache()))
            // The size is measured again after clearing, so the shown figure reflects what is
            // left.
            loadCacheSize()
            ToastUtil.showSafe(activity, R.string.setting_clear_cache_success_toast)
        })
    }

    override fun loadCacheSize() {
        ThreadUtil.runOnBackground(Runnable {
            var size: Long = 0
            size += FileUtil.size(activity?.cacheDir?.absolutePath)
            if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
                size += FileUtil.size(activity?.externalCacheDir?.absolutePath)
            }
            size += FileUtil.size(RunTime.getPathCache())
            // Each step up a unit divides by 1024. For example, 1536 bytes gives kb 1.5 with mb
            // below 1, so the text is 1.50KB, rounded half up to two places.
            val kb = size.toDouble() / 1024
            val mb = kb / 1024
            val gb = mb / 1024
            val tb = gb / 1024
            // below 1 KB is shown as 0KB; the top unit is TB
            val text = when {
                kb < 1 -> "0KB"
                mb < 1 -> BigDecimal(kb.toString()).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "KB"
                gb < 1 -> BigDecimal(mb.toString()).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "MB"
                tb < 1 -> BigDecimal(gb.toString()).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "GB"
                else -> BigDecimal(tb).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "TB"
            }
            // The text is posted back to the main thread because the view sets a TextView; the
            // safe call skips the update when mView is null.
            ThreadUtil.runOnMain(Runnable { mView?.setCacheSize(text) })
        })
    }

    override fun logout() {
        UserManager.getInstance()
        UserManager.logout()
    }
}
