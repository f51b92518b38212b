/*
 * Shows cash and coin records on a two-page ViewPager, with a tappable header for each and an
 * underline marking the current page. The presenter supplies the fragments through setPaper. From
 * then on, swipes and header clicks both keep the underline in step with the page. The screen
 * closes on back or on a token-invalid event.
 */
package com.belsanex.task.ui.record

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager

import com.belsanex.analytics.EventReporter
import com.belsanex.login.base.BaseSaveInfoActivity
import com.belsanex.login.event.TokenInvalidEvent
import com.belsanex.task.R
import com.belsanex.task.adapter.CoinAndCashFrmAdapter

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 金幣和余额记录界面
 **/

@com.belsanex.base.annotation.ActivityAnnotation
class CoinAndCashRecordActivity : BaseSaveInfoActivity(), View.OnClickListener, CoinAndCashRecordContract.View  {

    /**
     * Stays null until setPresenter is called, and every call through it is null-safe, so nothing
     * happens before then.
     */
    private var mPresenter: CoinAndCashRecordContract.Presenter? = null

    override fun getPresenter() = mPresenter
    override fun setPresenter(presenter: CoinAndCashRecordContract.Presenter?) { mPresenter = presenter }

    // 是否第一次显示金币记录，用来判断是否要上报"金币记录页面"的展示事件
    private var isFirstShowCoinRecord = true

    /**
     * Page changes made by setCurrentItem in onClick also arrive here. So the coin report fires on
     * the first selection of position 1, whether it was reached by swipe or by click.
     */
    private val mOnPageChangeListener = object : ViewPager.SimpleOnPageChangeListener() {
        override fun onPageSelected(position: Int) {
            if (position == POS_CASH) {
                setCashVisible()
            } else if (position == POS_COIN) {
                setCoinVisible()
                if (isFirstShowCoinRecord) {
                    isFirstShowCoinRecord = false
                    EventReporter.reportCoinRecordPage()
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setUiStatusBar()
        setContentView(R.layout.activity_coin_and_cash)
        initView()
        processStatusBarHeight(findViewById<RelativeLayout>(R.id.top))

        // init presenter and display pages
        CoinAndCashRecordPresenter(this)
        // The new presenter is not stored here, so this call only reaches it if setPresenter ran
        // while it was being built.
        mPresenter?.showPages()

    }

    /**
     * Array index 0 becomes POS_CASH and index 1 becomes POS_COIN, so the presenter's order must
     * match those constants.
     */
    override fun setPaper(fragments: Array<Fragment>) {
        val coinAndCashFrmAdapter = CoinAndCashFrmAdapter(this, supportFragmentManager, fragments)
        this.findViewById<ViewPager>(R.id.presentation)?.apply {
            adapter = coinAndCashFrmAdapter
        }
        this.findViewById<ViewPager>(R.id.presentation)?.apply {
            addOnPageChangeListener(mOnPageChangeListener)
        }

    }

    override fun onDestroy() {
        this.findViewById<ViewPager>(R.id.presentation)?.apply {
            removeOnPageChangeListener(mOnPageChangeListener)
        }
        // The listener is detached before the presenter is released and before the base class
        // tears down.
        mPresenter?.destroy()
        super.onDestroy()
    }

    override fun onClick(v: View?) {
        when(v?.id) {
            // Each branch compares the clicked id with the id of a view looked up again; initView
            // attaches this listener to exactly these three views.
            this.findViewById<ImageView>(R.id.iv_back)?.id -> {
                finish()
            }
            this.findViewById<LinearLayout>(R.id.ll_cash)?.id -> {
                setCashVisible()
                this.findViewById<ViewPager>(R.id.presentation)?.setCurrentItem(POS_CASH)
            }
            this.findViewById<LinearLayout>(R.id.ll_coin)?.id -> {
                setCoinVisible()
                this.findViewById<ViewPager>(R.id.presentation)?.setCurrentItem(POS_COIN)
            }
        }
    }

    /**
     * Only one underline shows at a time, and INVISIBLE keeps its space so the header does not
     * shift.
     */
    private fun setCoinVisible() {
        this.findViewById<TextView>(R.id.tvLineCash)?.visibility = View.INVISIBLE
        this.findViewById<TextView>(R.id.tvLineCoin)?.visibility = View.VISIBLE

    }

    private fun setCashVisible() {
        this.findViewById<TextView>(R.id.tvLineCash)?.visibility = View.VISIBLE
        this.findViewById<TextView>(R.id.tvLineCoin)?.visibility = View.INVISIBLE
    }

    // 初始化view
    private fun initView() {
        this.findViewById<ImageView>(R.id.iv_back)?.setOnClickListener(this)
        this.findViewById<LinearLayout>(R.id.ll_cash)?.setOnClickListener(this)
        this.findViewById<LinearLayout>(R.id.ll_coin)?.setOnClickListener(this)
    }

    /**
     * 接收到token失效的消息
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceiveTokenInvalid(event: TokenInvalidEvent?) {
        // A null event is ignored and the screen stays open.
        if (event == null) {
            return
        }
        finish()
    }

    /**
     * Page indexes into the fragment array passed to setPaper.
     */
    companion object {
        // 现金记录的位置
        private const val POS_CASH = 0
        // 金币记录的位置
        private const val POS_COIN = 1
    }
}
