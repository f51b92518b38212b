/*
 * Shows the app's version and privacy link, and keeps a debug panel hidden until the app icon is
 * tapped ten times in quick succession, the app name is then tapped, and the presenter's
 * canShowTest agrees. Every click goes through one onClick that branches on the view id. The debug
 * panel rewrites values kept through PrefUtil and AppAnalytics, such as the virtual did under
 * "app_virtual_did" and the cou under "app_cou", and then refreshes its labels through initData.
 * Restart clears stored data, finishes every tracked activity and schedules a relaunch before it
 * kills the process.
 */
package com.telteto.center.app.ui.about

import android.app.Activity
import android.app.ActivityManager
import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView

import androidx.appcompat.app.AlertDialog

import com.belsanex.base.AppAnalytics
import com.belsanex.base.device.DeviceInfo
import com.belsanex.base.ui.BasePresenter2
import com.belsanex.base.util.Logger
import com.belsanex.base.util.PackageUtil
import com.belsanex.base.util.PrefUtil
import com.belsanex.base.util.ShareTrackHelper
import com.belsanex.base.util.ThreadUtil
import com.belsanex.base.util.ToastUtil
import com.belsanex.login.GameUserMgr
import com.belsanex.login.base.BaseSaveInfoActivity
import com.belsanex.login.manager.LoginManager as LoginHelper
import com.ixnobex.feature.activation.util.IdGenerator
import com.telteto.center.app.R
import com.telteto.center.app.app.ActivityTracker
import com.telteto.center.app.ui.pay.AdTestActivity
import com.telteto.center.app.web.GameJumper

/**
 * 关于页面：显示版本号、隐私政策入口，
 * 以及测试模式下的调试选项。
 */
class AboutActivity : BaseSaveInfoActivity(),View.OnClickListener,AboutContract.View{
    private lateinit var mVerTx:TextView
    private lateinit var mBackIm:ImageView
    private lateinit var mTitleTx:TextView
    private lateinit var mPrivacyTx:TextView

    private var mPresenter:AboutContract.Presenter? = null
    private lateinit var mAppIc :ImageView
    private lateinit var mAppName :TextView
    /**
     * Counts the icon taps in the current burst; showTestDialog needs at least 10.
     */
    private var mTestCount = 0

    // 连续点击计数超时后清零
    private val mTestRunnable = object : Runnable{
        override fun run() {
            mTestCount = 0
        }
    }

    private lateinit var mTestModeLl:LinearLayout
    private lateinit var mTestDidParamTv:TextView
    private lateinit var mClearDidParamTv:TextView
    private lateinit var mTestSetCouTv:TextView
    private lateinit var mTestRestartAppTx: TextView

    private lateinit var mTestLl:LinearLayout
    private lateinit var mTestShowChannelTv:TextView
    private lateinit var mClearSpTv:TextView
    private lateinit var mDidValueTv:TextView

    private lateinit var mUidValueTv:TextView
    private lateinit var mPkgTv:TextView
    private lateinit var mScrollView:ScrollView



    companion object {
        /**
         * Kept in the companion, so once the panel is unlocked the flag lasts for the whole
         * process and carries into later instances of this screen.
         */
        private var isShowTestData = false

        @JvmStatic
        fun launch(context: Context?) {
            // A null context still builds the intent, but nothing is started.
            val starter = Intent(context, AboutActivity::class.java)
            context?.startActivity(starter)
        }
    }

    /**
     * The cast holds because AboutContract.Presenter extends BasePresenter2; the result is null
     * until onCreate assigns a presenter.
     */
    override fun getPresenter(): BasePresenter2<*>? {
        return this.currentPresenter() as BasePresenter2<*>?
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_about)
        initView()
        initListener()
        initData()
        // When the flag was set earlier in the process, the count is forced to 10 so that the tap
        // check in showTestDialog passes.
        if (isShowTestData){
            mTestCount = 10
            showTestDialog()
        }
        mPresenter = AboutPresenter(this)
        mPresenter?.start()
    }

    override fun setPresenter(mPresenter: AboutContract.Presenter?) {
        this.mPresenter = mPresenter
    }

    fun currentPresenter(): AboutContract.Presenter? {
        return mPresenter
    }

    private fun initView(){
        mVerTx = findViewById(R.id.about_app_ver)
        mBackIm = findViewById(R.id.top_title_back)
        mBackIm.visibility = View.VISIBLE
        mBackIm.setOnClickListener(this)
        // The version label is a fixed literal and is not read from the installed package.
        mVerTx.text = "V 1.0.2.9"
        mTitleTx = findViewById(R.id.top_title_text)
        mTitleTx.setText(R.string.about_app_tx)
        mPrivacyTx = findViewById(R.id.about_privacy_policy)
        val strPrivacy = this.resources.getString(R.string.top_privacy_text)
        mPrivacyTx.text = PackageUtil.formatText(strPrivacy)
        mAppIc = findViewById(R.id.act_about_app_ic)
        mAppName = findViewById(R.id.act_about_app_name)
        mTestLl = findViewById(R.id.test_show_ll)
        // The debug sections stay hidden until showTestDialog gets past both of its checks.
        mTestLl.visibility = View.GONE
        mTestShowChannelTv = findViewById(R.id.test_show_sub_tv)

        mTestModeLl = findViewById(R.id.test_mode_para_set_ll)
        mTestDidParamTv = findViewById(R.id.test_did_set)
        mClearDidParamTv = findViewById(R.id.test_did_clear)
        mTestSetCouTv = findViewById(R.id.test_cou_set)
        mTestRestartAppTx = findViewById(R.id.test_restart)
        mScrollView = findViewById(R.id.test_mode_para_set_sv)
        mClearSpTv = findViewById(R.id.test_did_clear_sp)
        mDidValueTv = findViewById(R.id.test_did)
        mUidValueTv = findViewById(R.id.test_uid)
        mPkgTv = findViewById(R.id.test_pkg)

    }

    private fun initListener(){

        mPrivacyTx.setOnClickListener(this)
        mAppIc.setOnClickListener(this)
        mAppName.setOnClickListener(this)

        mTestDidParamTv.setOnClickListener(this)
        mClearDidParamTv.setOnClickListener(this)
        mTestSetCouTv.setOnClickListener(this)
        mTestRestartAppTx.setOnClickListener(this)
        mClearSpTv.setOnClickListener(this)
        // The ad test entry is looked up with a nullable call, so a layout without that view
        // simply gets no listener.
        findViewById<TextView>(R.id.activity_about_ad_test)?.setOnClickListener(this)

    }

    override fun onClick(v: View?) {
        val id = v?.id
        if (id == R.id.top_title_back){
            finish()
        }else if (id == R.id.about_privacy_policy){
            GameJumper.jump(this)
        }else if (id == R.id.act_about_app_ic){
            // Removing and then reposting the reset makes it fire 500 ms after the last tap, not
            // the first; ten taps, each less than 500 ms after the one before, bring the count to
            // 10.
            mTestCount += 1
            ThreadUtil.remove(mTestRunnable)
            ThreadUtil.postDelayed(mTestRunnable,500)
        }else if (id == R.id.act_about_app_name){
            // This is the second step: it opens the panel only if the icon count has already
            // reached 10.
            try {
                showTestDialog()
            }catch (e:Exception){
                Logger.e(e)
            }

        }else if (id == R.id.test_did_set){
            // A fresh id is stored under "app_virtual_did" and shown at once, without going back
            // through initData.
            val did = IdGenerator.newDid()
            PrefUtil.putString("app_virtual_did", did)
            mTestDidParamTv.text = "Reset Virtual Did: $did"
            setDidValue(did)
        }else if (id == R.id.test_did_clear){
            // After the key is removed, initData rebuilds the labels from AppAnalytics, and
            // setDidValue falls back to the device id if the value is null or empty.
            PrefUtil.remove("app_virtual_did")
            initData()
        }else if (id == R.id.test_cou_set){
            showTestCouSet()
        }else if (id == R.id.test_restart){
            showRestartDialog()
        }else if (id == R.id.test_did_clear_sp){
            // Only a toast confirms this step; no label is refreshed.
            AppAnalytics.clearSp()
            ToastUtil.show(this,"clear all sp. ok")
        } else if(id == findViewById<TextView>(R.id.activity_about_ad_test)?.id) {
            startActivity(Intent(this, AdTestActivity::class.java))
        }
    }

    private fun initData(){
        // Fills the did and cou labels and the did, uid and package value lines; it runs on create
        // and again after each did or cou change, so the labels follow the stored values.
        var did = AppAnalytics.getVirtualDid()
        mTestDidParamTv.text = "Reset Virtual Did: $did"
        var cou = AppAnalytics.getVirtualCou()
        mTestSetCouTv.text = "Reset Virtual Cou : $cou"

        setDidValue(did)
        setUidValue()
        setPkgValue()
    }

    private fun setUidValue(){
        val sbStr = StringBuilder("uid value:")
        var userManager = GameUserMgr.getInstance()
        var user = userManager.getCurrentUser()
        // If there is no user, the text null is appended, because StringBuilder writes null
        // arguments as that word.
        sbStr.append(user?.userId)
        mUidValueTv.text = sbStr.toString()

    }
    private fun setDidValue(virtualDid:String?){
        val sbStr = StringBuilder("did value:")
        var didValue = virtualDid
        // For example, a null or "" virtual did makes the line show DeviceInfo.getDeviceId()
        // instead.
        if (virtualDid.isNullOrEmpty()){
            didValue = DeviceInfo.getDeviceId()
        }
        sbStr.append(didValue)
        mDidValueTv.text = sbStr.toString()
    }

    private fun setPkgValue(){
        mPkgTv.text = "pkg value :com.telteto.center.app"
    }

    private fun showTestDialog(){
        // Both checks must pass: at least 10 taps, and canShowTest returning true; a null
        // presenter counts as false.
        if (mTestCount< 10)return
        if (mPresenter?.canShowTest() == true){
            // Setting the static flag and cancelling the pending reset keep the panel unlocked for
            // the rest of the process.
            isShowTestData = true
            ThreadUtil.remove(mTestRunnable)
            mTestModeLl.visibility = View.VISIBLE
            mScrollView.visibility = View.VISIBLE
            mTestLl.visibility = View.VISIBLE
            var channel = ShareTrackHelper.getChannel(applicationContext)
            mTestShowChannelTv.text = channel
        }
    }

    private fun showTestCouSet(){
        // Picking an entry writes its code under "app_cou" (choosing index 1 stores "IN"), and
        // initData then redraws the cou label.
        val b = arrayOf("CN", "IN")
        val dialog =  AlertDialog.Builder(this).setTitle("Set Cou")
            .setItems(b)
            {
                    dialog, which -> PrefUtil.putString("app_cou", b[which])
                Logger.d("tag", "=======" + b[which])
                initData()
                }
            .create()
        dialog.show()
    }

    private fun showRestartDialog(){
        // Stored data and login state are cleared while the dialog is being built, before the user
        // answers; pressing Sure only adds the restart.
        AppAnalytics.clearSp()
        LoginHelper.reset()
        val builder = AlertDialog.Builder(this).setTitle("Restart App")
            .setPositiveButton("Sure"){
                dialog, which ->
                dialog.dismiss()
                // A failure during the restart is logged and the app keeps running with its data
                // already cleared.
                try {
                    killAppProcess(this)
                }catch (e:Exception){
                    Logger.e(e)
                }

            }.create()
        builder.show()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels any pending count reset so that it does not run after the screen is gone.
        ThreadUtil.remove(mTestRunnable)
    }

    // 杀掉应用程序进程并重启
    private fun killAppProcess(activity: Activity) {
        // 结束所有Activity
        val activitys: List<Activity>? = ActivityTracker.getInstance().takeAllActivities()
        // Finishes every activity that ActivityTracker hands back; a null list skips this step.
        activitys?.forEach {
            it.finish()
        }

        // 杀死其他进程
        val am: ActivityManager = activity
            .getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        var info: List<ActivityManager.RunningAppProcessInfo> = am.getRunningAppProcesses() as List<ActivityManager.RunningAppProcessInfo>
        info.forEach {
            // Kills each listed process except the current one, which must stay alive long enough
            // to schedule the relaunch.
            if (it.pid != android.os.Process.myPid()) {
                android.os.Process.killProcess(it.pid)
            }
        }
        // 启动应用
        val packageManager: PackageManager = baseContext.packageManager
        var intent: Intent? = packageManager.getLaunchIntentForPackage(baseContext.packageName)
        // The launch intent is tagged with the extra REBOOT=reboot; a null intent skips the tag.
        intent?.putExtra("REBOOT", "reboot")
        // Uses request code 0 with FLAG_ONE_SHOT, so this pending intent can fire only once.
        val restartIntent = PendingIntent.getActivity(
            applicationContext, 0, intent, PendingIntent.FLAG_ONE_SHOT
        )
        //重新启动
        val mgr = getSystemService(Context.ALARM_SERVICE) as AlarmManager
        // The indexed assignment calls AlarmManager.set, so the alarm fires 1000 ms from now on
        // the wall clock and opens the launch activity.
        mgr[AlarmManager.RTC, System.currentTimeMillis() + 1000] = restartIntent
        // Killing the current process comes last and ends the app; the alarm set above is what
        // starts it again.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

}
