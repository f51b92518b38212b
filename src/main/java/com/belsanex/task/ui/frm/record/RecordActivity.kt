/*
 * Shows either the coin record screen or the withdraw record screen, chosen by the action int
 * passed to start. onCreate reads the action, builds the title and wallet header, and shows any
 * cached score and money. It then asks TaskManager's shared holder for fresh user info and hosts a
 * RecordDetailFrm for the same action in R.id.content. The holder calls the registered listener
 * when new info arrives, which rewrites the header. That listener is removed in onDestroy. A
 * TokenInvalidEvent delivered on the main thread closes the screen.
 */
package com.belsanex.task.ui.frm.record

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import com.belsanex.base.annotation.ActivityAnnotation
import com.belsanex.base.util.ClickGuard
import com.belsanex.base.util.Logger
import com.belsanex.login.event.TokenInvalidEvent
import com.belsanex.login.base.BaseSaveInfoActivity
import com.belsanex.task.R
import com.belsanex.task.TaskListListener
import com.belsanex.task.TaskManager
import com.belsanex.task.util.MoneyFormats
import com.belsanex.task.model.UserTaskInfo
import com.belsanex.task.ui.frm.record.detail.RecordDetailFrm
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

@ActivityAnnotation
class RecordActivity : BaseSaveInfoActivity(), View.OnClickListener {

    companion object {
        const val EXTRA_ACTION_SCORE = 1
        const val EXTRA_ACTION_WITHDRAW = 2
        private const val EXTRA_ACTION = "action"
        private const val TAG = "RecordActivity"

        /**
         * Pass EXTRA_ACTION_SCORE or EXTRA_ACTION_WITHDRAW; any other value leaves the title as
         * the layout sets it and shows the wallet header.
         */
        fun start(context: android.content.Context, action: Int) = context.startActivity(android.content.Intent(context, RecordActivity::class.java).putExtra(EXTRA_ACTION, action))
    }

    private lateinit var mBackBtn: ImageView
    private lateinit var mCoinTv: AppCompatTextView
    private lateinit var mAmountTv: AppCompatTextView
    private var mDetailFrm: RecordDetailFrm? = null
    /**
     * Holds -1 until initData runs; -1 matches neither action constant.
     */
    private var mAction = -1
    /**
     * Ignores the info it is given and rereads the holder's userTaskInfo through setUserInfo, so
     * the header always reflects the holder's current value.
     */
    private val mTaskListListener = object : TaskListListener {
        override fun onUserTaskInfo(info: UserTaskInfo?) {
            super.onUserTaskInfo(info)
            setUserInfo()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setUiStatusBar()
        setContentView(R.layout.fragment_record)

        // Order matters: initView reads mAction, while initListener and setUserInfo use lateinit
        // views that initView assigns.
        initData()
        initView()
        initListener()
        loadUserInfo()
        showDetailFrm()
    }

    private fun initData() {
        // An intent without the extra yields -1.
        mAction = intent?.getIntExtra(EXTRA_ACTION, -1)!!
    }

    private fun loadUserInfo() {
        // Shows whatever the holder already has at once; the fresh result reaches the views
        // through mTaskListListener.
        setUserInfo()
        TaskManager.EarnMoneyStateHolder.EarnMoneyStateHolderInner.getInstance().requestUserInfo(true)
    }

    private fun setUserInfo() {
        val userTaskInfo = TaskManager.EarnMoneyStateHolder.EarnMoneyStateHolderInner.getInstance().userTaskInfo
        // With no info yet the texts stay as inflated, and the coin text is not made visible.
        if (null != userTaskInfo) {
            mCoinTv.text = getString(R.string.cp_task_coin, userTaskInfo.score.toString())
            mAmountTv.text = getString(R.string.cp_task_money_amount, MoneyFormats.format(userTaskInfo.money))
            mCoinTv.visibility = View.VISIBLE
        }
    }

    private fun initListener() {
        mBackBtn.setOnClickListener(this)
        TaskManager.EarnMoneyStateHolder.EarnMoneyStateHolderInner.getInstance().addListener(mTaskListListener)
    }

    private fun initView() {
        val titleLayout: View = findViewById(R.id.common_top_rv)
        val titleTv: TextView = findViewById(R.id.top_title_text)
        mBackBtn = findViewById(R.id.top_title_back)
        mCoinTv = findViewById(R.id.user_coin_tv)
        mAmountTv = findViewById(R.id.user_amount_tv)

        // With -1 or an unknown action neither branch runs.
        if (RecordActivity.EXTRA_ACTION_SCORE == mAction) {
            titleTv.setText(R.string.cp_earn_coin_record_title)
        } else if (RecordActivity.EXTRA_ACTION_WITHDRAW == mAction) {
            titleTv.setText(R.string.cp_earn_money_withdraw_record)
        }
        processStatusBarHeight(titleLayout)

        // 查看提现记录，不显示 【金币】和 【余额】
        if (RecordActivity.EXTRA_ACTION_WITHDRAW == mAction) {
            findViewById<RelativeLayout>(R.id.task_wallet_layout)?.visibility = View.GONE
        }
    }

    private fun showDetailFrm() {
        // Repeated calls reuse the same fragment instance rather than building a new one.
        if (null == mDetailFrm) {
            mDetailFrm = RecordDetailFrm(mAction)
        }
        replaceFragmentNow(mDetailFrm, R.id.content)
    }

    override fun onClick(v: View?) {
        // Taps that ClickGuard reports as too fast are dropped.
        if (ClickGuard.isFastClick()) {
            return
        }
        val vid = v?.id ?: return
        when (vid) {
            R.id.top_title_back -> onBackPressed()
            else -> {}
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Balances the addListener in initListener, so later holder updates stop reaching this
        // activity's views.
        TaskManager.EarnMoneyStateHolder.EarnMoneyStateHolderInner.getInstance().removeListener(mTaskListListener)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceiveTokenInvalid(event: TokenInvalidEvent?) {
        Logger.info(TAG, "on receive token invalid event.")
        // A null event is only logged; any real event finishes the activity.
        if (event == null) return
        finish()
    }

}
