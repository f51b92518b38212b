/*
 * Shows a guide screen with two ways to find groups, either a store or web search with a fixed key
 * or sharing an invite, and reports each step to analytics. initView must run before initListener,
 * because the listeners attach to the views that initView looks up. Each click passes a fast-click
 * guard and is then dispatched by view id. share() gets share info from InviteLogic and starts
 * ShareHelper with REQ_SHARE. The outcome comes back in onActivityResult, which shows a toast,
 * reports the result and, on success, triggers the daily invite task. A token-invalid event closes
 * the screen.
 */
package com.belsanex.task.ui.guide

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.belsanex.analytics.AnalyticsClient
import com.belsanex.analytics.report.InviteSender
import com.belsanex.base.annotation.ActivityAnnotation
import com.belsanex.base.logic.ShareHelper
import com.belsanex.base.util.ClickGuard
import com.belsanex.base.util.Logger
import com.belsanex.base.util.PackageUtil
import com.belsanex.base.util.ShareTrackHelper
import com.belsanex.base.util.ToastUtil
import com.belsanex.login.event.TokenInvalidEvent
import com.belsanex.login.base.BaseSaveInfoActivity
import com.belsanex.task.R
import com.belsanex.task.TaskManager
import com.belsanex.task.logic.TaskClickHandler
import com.belsanex.task.logic.invite.InviteLogic
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Title:添加群聊的引导
 */
@ActivityAnnotation
class GuideActivity : BaseSaveInfoActivity(), View.OnClickListener {

    /**
     * The view fields stay null until initView runs, and every later use goes through a safe call,
     * so a view missing from the layout is skipped.
     */
    private var mTitleView: TextView? = null
    private var mBackIv: ImageView? = null
    private var mMethod1Step1InfoTv: TextView? = null
    private var mMethod2Step1InfoTv: TextView? = null
    private var mGpSearchTv: TextView? = null
    private var mGoogleSearchTv: TextView? = null
    private var mShareBtn1: Button? = null
    private var mShareBtn2: Button? = null

    companion object {

        private val TAG = Logger.LogTag("GuideActivity")

        /**
         * The same key is placed as-is into both search URLs.
         */
        private const val SEARCH_KEY = "whatsapp group"

        /**
         * This request code is passed to ShareHelper, and onActivityResult only handles results
         * that carry it.
         */
        private const val REQ_SHARE = 256
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_guide_search)
        initView()
        initListener()
        AnalyticsClient.getInstance()
        AnalyticsClient.track("page_show", "page_name", "add_group")
    }

    fun initView() {
        mTitleView = findViewById(R.id.tv_title)
        mBackIv = findViewById(R.id.iv_back)
        mMethod1Step1InfoTv = findViewById(R.id.copy_method_1_step_1_info_tv)
        mMethod2Step1InfoTv = findViewById(R.id.copy_method_2_step_1_info_tv)
        mGpSearchTv = findViewById(R.id.gp_search_tv)
        mGoogleSearchTv = findViewById(R.id.google_search_tv)
        mShareBtn1 = findViewById(R.id.share_btn_1)
        mShareBtn2 = findViewById(R.id.share_btn_2)
        mTitleView?.text = getString(R.string.group_default_name)
        mMethod1Step1InfoTv?.text = PackageUtil.formatText(getString(R.string.copy_method_1_step_1_info))
        mMethod2Step1InfoTv?.text = PackageUtil.formatText(getString(R.string.copy_method_2_step_1_info))
    }

    fun initListener() {
        mBackIv?.setOnClickListener(this)
        mGpSearchTv?.setOnClickListener(this)
        mGoogleSearchTv?.setOnClickListener(this)
        mShareBtn1?.setOnClickListener(this)
        mShareBtn2?.setOnClickListener(this)
    }

    override fun onClick(v: View?) {

        // Repeated taps are dropped, so a double tap cannot start two searches or two shares.
        if (ClickGuard.isFastClick()) {
            return
        }

        when (v?.id) {
            R.id.iv_back -> onBackPressed()
            R.id.gp_search_tv -> searchGp(this, SEARCH_KEY)
            R.id.google_search_tv -> searchGoogle(this, SEARCH_KEY)
            // Both share buttons take the same path, and the click is reported before share()
            // runs, so it is logged even when the share info is missing.
            R.id.share_btn_1, R.id.share_btn_2 -> {
                InviteSender.sendShareClick("addgroup")
                share()
            }
        }
    }

    // 在 Google Play 中搜索，没有商店应用时改用网页版
    private fun searchGp(context: Context, key: String) {
        // An empty key returns without any toast.
        if (key.isEmpty()) {
            return
        }
        val intent = Intent(Intent.ACTION_VIEW)
        intent.data = Uri.parse("market://search?q=$key")
        // Limiting the intent to the Play Store package makes resolveActivity return null when the
        // store app is absent, which leads to the web fallback below.
        intent.setPackage("com.android.vending")
        try {
            if (intent.resolveActivity(context.packageManager) != null) {
                context.startActivity(intent)
                return
            }
            // The fallback opens the same search in whatever app handles the web URL.
            val webIntent = Intent(Intent.ACTION_VIEW)
            webIntent.data = Uri.parse("http://play.google.com/store/search?q=$key&c=apps")
            if (webIntent.resolveActivity(context.packageManager) != null) {
                context.startActivity(webIntent)
                return
            }
            // The toast appears only when neither the store intent nor the web intent resolves.
            ToastUtil.show(context, R.string.app_not_found)
        } catch (e: Exception) {
            // Exceptions from starting the activity are only printed, and no toast is shown.
            e.printStackTrace()
        }
    }

    // 用 Google 网页搜索
    private fun searchGoogle(context: Context, key: String) {
        if (key.isEmpty()) {
            return
        }
        val intent = Intent(Intent.ACTION_VIEW)
        try {
            intent.data = Uri.parse("https://www.google.com/search?q=$key")
            if (intent.resolveActivity(context.packageManager) != null) {
                context.startActivity(intent)
                return
            }
            ToastUtil.show(context, R.string.app_not_found)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun share() {
        val info = InviteLogic.instance.shareInfo()
        // With no share info, the failure is reported as result 2 with reason "action_error",
        // matching the code used for a cancelled share.
        if (info == null) {
            Logger.error(TAG, "share fail: info null")
            ToastUtil.show(this, R.string.share_fail)
            InviteSender.sendShareResult(2, "action_error", "addgroup")
            return
        }
        val sharePub = info.share_pub
        val shareSubPub = info.share_subpub
        // The user's own code is added to the tracking params and may be null if the task info has
        // not loaded.
        val params = ShareTrackHelper.ShareParams(sharePub, shareSubPub,
            TaskManager.earnMoneyState.userTaskInfo()?.code)
        val startParams = mapOf("type" to "addgroup")
        val vendorId = "gc_invite_friends"
        // REQ_SHARE routes the share outcome back to onActivityResult.
        ShareHelper.share(this, params, info.share_text, info.share_image,
            REQ_SHARE, vendorId, startParams)
    }

    //分享的回调
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if(requestCode == REQ_SHARE) {
            // Only RESULT_OK counts as success: it triggers the "gc_daily_invite_friends" task and
            // reports 1. Any other result, including a cancel, reports 2 with "share_cancel".
            if(resultCode == Activity.RESULT_OK) {
                ToastUtil.show(this, R.string.share_success)
                TaskClickHandler.instance.trigger(false, "gc_daily_invite_friends")
                InviteSender.sendShareResult(1, null, "addgroup")
            } else {
                ToastUtil.show(this, R.string.share_fail)
                InviteSender.sendShareResult(2, "share_cancel", "addgroup")
            }
        }
    }

    /**
     * The handler runs on the main thread and ignores a null event; any other event closes this
     * guide.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceiveTokenInvalid(event: TokenInvalidEvent?) {
        Logger.info(TAG, "on receive token invalid event.")
        if (event == null) {
            return
        }
        //finish
        finish()
    }


}
