/*
 * Shows two shareable game entries taken from the first two items of the action info's share list,
 * fills each slot's images and texts, and on a tap launches a share with request code 8802. The
 * tapped entry's id, name and type go into three fields; onSaveInstanceState writes them out when
 * an id is present, and onCreate reads them back so the result can still be reported after
 * recreation. When request 8802 returns, the ad manager handles the result first, then
 * onShareContentResult shows a toast and reports success or cancel. A token-invalid event or the
 * back button closes the screen.
 */
package com.belsanex.task.ui.share

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.belsanex.ad.AdManager
import com.belsanex.analytics.AnalyticsClient
import com.belsanex.analytics.report.Analytics
import com.belsanex.analytics.report.LogHelper
import com.belsanex.base.ImageLoader
import com.belsanex.base.annotation.ActivityAnnotation
import com.belsanex.base.logic.ShareHelper
import com.belsanex.base.util.Logger
import com.belsanex.base.util.ShareTrackHelper
import com.belsanex.base.util.ToastUtil
import com.belsanex.login.event.TokenInvalidEvent
import com.belsanex.login.base.BaseSaveInfoActivity
import com.belsanex.task.R
import com.belsanex.task.TaskManager
import com.belsanex.task.logic.TaskClickHandler
import com.belsanex.task.logic.action.ActionManager
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

@ActivityAnnotation
class Share2GameActivity : BaseSaveInfoActivity(), View.OnClickListener {
    companion object {
        private val TAG = Logger.Tag("Share2Game")
        /**
         * A null context is ignored; the intent carries no extras, so everything shown comes from
         * ActionManager when the screen is created.
         */
        fun start(context: Context?) {
            if (context == null) {
                return
            }
            context.startActivity(Intent(context, Share2GameActivity::class.java))
        }
    }

    /**
     * Views for the first ("trending") slot, bound once in initView and only filled in setData.
     */
    private lateinit var mTrendingBigIm: ImageView
    private lateinit var mTrendingIc: ImageView
    private lateinit var mTrendingGameNameTv: TextView
    private lateinit var mTrendingGameDesTv: TextView
    private lateinit var mTrendingBtnLl: LinearLayout

    /**
     * Views for the second ("hottest") slot, filled from list index 1.
     */
    private lateinit var mHottestBigIm: ImageView
    private lateinit var mHottestIc: ImageView
    private lateinit var mHottestGameNameTv: TextView
    private lateinit var mHottestGameDesTv: TextView
    private lateinit var mHottestBtnLl: LinearLayout

    /**
     * Entry last tapped, or restored from saved state; null until then, and read by
     * onShareContentResult when the share returns.
     */
    private var mResourceId: String? = null
    private var mResourceName: String? = null
    private var mResourceType: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        setUiStatusBar()
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_share2game)
        initView()
        // setData may call finish() on a short list, yet the lines below still run, so the
        // page_show event and the reward call happen even then.
        setData()
        // Restoring after setData is enough because the click listeners and the result handler
        // read these fields only later.
        mResourceId = savedInstanceState?.getString("resource_id")
        mResourceName = savedInstanceState?.getString("resource_name")
        mResourceType = savedInstanceState?.getString("resource_type")
        AnalyticsClient.getInstance().track("page_show", "page_name", "share_content")
        // The same placement name is used on open, on every tap, and in handleResult in
        // onActivityResult.
        AdManager.getInstance().showReward(this,"task_page_share_back_reward")
    }

    private fun initView() {
        mTrendingBigIm = findViewById(R.id.act_share2_trending_game_im)
        mTrendingIc = findViewById(R.id.act_share2_trending_game_ic)
        mTrendingGameNameTv = findViewById(R.id.act_share2_trending_game_name)
        mTrendingGameDesTv = findViewById(R.id.act_share2_trending_game_des)
        mTrendingBtnLl = findViewById(R.id.act_share2_trending_ll)

        mHottestBigIm = findViewById(R.id.act_share2_hottest_game_im)
        mHottestIc = findViewById(R.id.act_share2_hottest_game_ic)
        mHottestGameNameTv = findViewById(R.id.act_share2_hottest_game_name)
        mHottestGameDesTv = findViewById(R.id.act_share2_hottest_game_des)
        mHottestBtnLl = findViewById(R.id.act_share2_hottest_ll)

        val top = findViewById<View>(R.id.common_top_rv)
        val title = findViewById<TextView>(R.id.top_title_text)
        val back = findViewById<ImageView>(R.id.top_title_back)
        title.setText(R.string.frag_earn_money_title)
        top.setBackgroundResource(R.drawable.top_bar_bg_gradient)
        back.setImageResource(R.drawable.button_back_white_selector)
        title.setTextColor(Color.WHITE)
        // Both the top bar and the act_force_bind_ll layout are passed through
        // processStatusBarHeight.
        processStatusBarHeight(top)
        processStatusBarHeight(findViewById<LinearLayout>(R.id.act_force_bind_ll))
        back.setOnClickListener(this)
    }

    private fun setData() {
        val shareInfoList = ActionManager.getInstance().actionInfo?.share_list
        // Both slots are filled by fixed index, so fewer than two items closes the screen; for
        // example a list of size 1 finishes without showing anything.
        if (shareInfoList == null || shareInfoList.size < 2) {
            Logger.warn(TAG, "ShareInfoList is null")
            finish()
            return
        }
        // A null item leaves its slot blank and without a click listener; inside apply the share_*
        // names refer to the item, so the activity is named through this@Share2GameActivity.
        shareInfoList[0]?.apply {
            ImageLoader.loadRoundedImage(this@Share2GameActivity, share_icon, mTrendingIc)
            ImageLoader.loadImage(this@Share2GameActivity, share_image, mTrendingBigIm)
            mTrendingGameNameTv.text = share_title
            mTrendingGameDesTv.text = share_content
            mTrendingBtnLl.setOnClickListener {
                AdManager.getInstance().showReward(this@Share2GameActivity,"task_page_share_back_reward")
                // The fields are set before the share starts so that onShareContentResult reports
                // this entry; reportParams holds the same three values.
                mResourceId = share_id
                mResourceName = share_title
                mResourceType = "trending"
                val reportParams = mapOf(
                    "resource_id" to mResourceId,
                    "resource_name" to mResourceName,
                    "type" to mResourceType
                )
                Analytics.trackShareClick(
                    mResourceId,
                    share_title,
                    "trending"
                )
                // 8802 is the request code checked in onActivityResult
                ShareHelper.share(this@Share2GameActivity,
                    ShareTrackHelper.ShareParams(share_pub, share_subpub,
                        TaskManager.getInstance().getUserTaskInfo()?.code),
                    share_text, share_image, 8802, "gc_daily_share_game",reportParams)
                LogHelper.flush()
            }
        }
        shareInfoList[1]?.apply {
            ImageLoader.loadRoundedImage(this@Share2GameActivity, share_icon, mHottestIc)
            ImageLoader.loadImage(this@Share2GameActivity, share_image, mHottestBigIm)
            mHottestGameNameTv.text = share_title
            mHottestGameDesTv.text = share_content
            // Same flow as the first slot, but with type "hottest" and the list item at index 1.
            mHottestBtnLl.setOnClickListener {
                AdManager.getInstance().showReward(this@Share2GameActivity,"task_page_share_back_reward")
                mResourceId = share_id
                mResourceName = share_title
                mResourceType = "hottest"
                val reportParams = mapOf(
                    "resource_id" to mResourceId,
                    "resource_name" to mResourceName,
                    "type" to mResourceType
                )
                Analytics.trackShareClick(
                    mResourceId,
                    share_title,
                    "hottest"
                )
                ShareHelper.share(this@Share2GameActivity,
                    ShareTrackHelper.ShareParams(share_pub, share_subpub,
                        TaskManager.getInstance().getUserTaskInfo()?.code),
                    share_text, share_image, 8802, "gc_daily_share_game",reportParams)
                LogHelper.flush()
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Nothing is saved when share_id was null or empty, so after recreation the result is
        // reported with null id, name and type.
        if (!mResourceId.isNullOrEmpty()) {
            outState.putString("resource_id", mResourceId)
            outState.putString("resource_name", mResourceName)
            outState.putString("resource_type", mResourceType)
        }
        super.onSaveInstanceState(outState)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only request 8802 is handled here; other request codes only reach the super call.
        super.onActivityResult(requestCode, resultCode, data)
        if (8802 == requestCode) {
            AdManager.getInstance().handleResult(this,"task_page_share_back_reward")
            // The ad result is handled before the share outcome is reported.
            onShareContentResult(resultCode)
        }
    }

    private fun onShareContentResult(resultCode: Int) {
        // Any code other than RESULT_OK, including RESULT_CANCELED, counts as a cancel and is
        // reported with status 2 and reason "share_cancel".
        if (resultCode == Activity.RESULT_OK) {
            ToastUtil.showToast(this, R.string.share_success)
            // The broadcast marks the "gc_daily_share_game" task done for the current mResourceId,
            // which may be null as noted in onSaveInstanceState.
            TaskClickHandler.getInstance()
                .sendTaskFinishedBroadcast(true, "gc_daily_share_game", mResourceId)
            Analytics.trackShareResult(
                1,
                null,
                mResourceId,
                mResourceName,
                mResourceType
            )
            AnalyticsClient.getInstance().track("gc_task_suc", "task", "daily_share_content")
        } else {
            ToastUtil.showToast(this, R.string.share_cancel)
            Analytics.trackShareResult(
                2,
                "share_cancel",
                mResourceId,
                mResourceName,
                mResourceType
            )
        }
    }

    /**
     * Runs on the main thread; a null event is logged but does not close the screen.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceiveTokenInvalid(event: TokenInvalidEvent?) {
        Logger.info(TAG, "on receive token invalid event.")
        if (null == event) {
            return
        }
        finish()
    }

    override fun onClick(v: View?) {
        // Only the back view is given this listener in initView, so any other id does nothing.
        when(v?.id) {
            R.id.top_title_back -> {
                finish()
            }
        }
    }
}
