/*
 * Runs the cash withdrawal screen. onCreate styles the status bar, inflates the layout, binds the
 * header views, mounts the withdraw option fragment into frm_layout, wires the click and data
 * listeners, fills in the cash amount and then logs a page-show analytics event. The amount shown
 * comes from TaskManager's shared current data, and a listener registered on that data redraws it
 * on every user task info update until onDestroy removes it. Clicks are throttled, and a
 * token-invalid event finishes the screen.
 */
package com.belsanex.task.ui.withdraw

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView

import com.belsanex.analytics.AnalyticsClient
import com.belsanex.base.annotation.ActivityAnnotation
import com.belsanex.base.util.ClickGuard
import com.belsanex.base.util.Logger
import com.belsanex.login.base.BaseSaveInfoActivity
import com.belsanex.login.event.TokenInvalidEvent
import com.belsanex.task.R
import com.belsanex.task.TaskListListener
import com.belsanex.task.TaskManager
import com.belsanex.task.model.UserTaskInfo
import com.belsanex.task.ui.frm.record.RecordActivity
import com.belsanex.task.ui.withdraw.option.WithdrawOptionFrm

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

@ActivityAnnotation
class WithdrawActivity : BaseSaveInfoActivity(), View.OnClickListener {

    private lateinit var mAmountTx: AppCompatTextView
    private lateinit var mCoinTx: AppCompatTextView
    private lateinit var mBackBtn: ImageView
    private lateinit var mDetailTv: TextView
    private var mOptionFrm: WithdrawOptionFrm? = null

    /**
     * The order matters: initView must run before initListener and setUserInfo, because both read
     * lateinit view fields and would throw UninitializedPropertyAccessException if called first.
     */
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setUiStatusBar()
        setContentView(R.layout.qd_activity_withdraw)
        initView()
        showOptionFrm()
        initListener()
        setUserInfo()
        AnalyticsClient.getInstance().track("page_show", "page_name", "cash_withdraw")
    }

    private fun initListener() {
        this.mBackBtn.setOnClickListener(this)
        this.mDetailTv.setOnClickListener(this)
        // The listener is an anonymous object that holds this activity, so it must be removed in
        // onDestroy or the shared data keeps a reference to a destroyed screen.
        TaskManager.Companion.StateHolder.getCurrentData().addListener(mTaskListListener)
    }

    private fun initView() {
        val mRootView: View = findViewById(R.id.common_top_rv)
        val titleTv: TextView = findViewById(R.id.top_title_text)
        this.mCoinTx = findViewById(R.id.user_coin_tv)
        // Only INVISIBLE keeps the coin view's space in the layout, and nothing in this class
        // makes it visible again.
        this.mCoinTx.visibility = View.INVISIBLE
        this.mAmountTx = findViewById(R.id.user_amount_tv)
        this.mBackBtn = findViewById(R.id.top_title_back)
        mDetailTv = findViewById(R.id.redeem_detail_tv)
        titleTv.setText(R.string.string_withdrawal_details)

        processStatusBarHeight(mRootView)
    }

    private fun setUserInfo() {
        // When no user task info exists yet, the amount text keeps whatever the layout set;
        // otherwise cash_show is formatted into the item_duolaqian string.
        TaskManager.Companion.StateHolder.getCurrentData().getUserTaskInfo()?.apply {
            mAmountTx.text = getString(R.string.item_duolaqian, cash_show)
        }
    }

    private fun showOptionFrm() {
        // The fragment is created once and reused, so repeated calls replace the container with
        // the same instance.
        if (null == mOptionFrm) {
            mOptionFrm = WithdrawOptionFrm()
        }
        replaceFragmentNow(mOptionFrm!!, R.id.frm_layout)
    }

    public override fun onDestroy() {
        super.onDestroy()
        TaskManager.Companion.StateHolder.getCurrentData().removeListener(mTaskListListener)
    }

    /**
     * Property initializers run during construction, before onCreate, so this listener already
     * exists when initListener registers it even though it is declared later. It ignores its
     * argument and rereads the shared data through setUserInfo.
     */
    private val mTaskListListener = object : TaskListListener {
        override fun onUserTaskInfoUpdate(userTaskInfo: UserTaskInfo?) {
            setUserInfo()
        }
    }

    override fun onClick(v: View?) {
        // Clicks that ClickGuard reports as too quick are dropped before any dispatch, so a double
        // tap cannot open RecordActivity twice.
        if (ClickGuard.isFastClick()) {
            return
        }
        when(v?.id) {
            R.id.top_title_back -> onBackPressed()
            R.id.redeem_detail_tv -> {
                val intent = Intent(this, RecordActivity::class.java)
                intent.putExtra("action", 2)
                startActivity(intent)
            }
        }
    }

    companion object {

        private const val TAG = "WithdrawActivity"

        @JvmStatic
        fun start(act: Activity?) {
            // A null activity makes this a silent no-op.
            if (null != act) {
                act.startActivity(Intent(act, WithdrawActivity::class.java))
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceiveTokenInvalid(event: TokenInvalidEvent?) {
        Logger.log(TAG, "on receive token invalid event.")
        // The event is logged even when null, but only a non-null event closes the screen.
        event ?: return
        finish()
    }
}
