/*
 * Runs the coin-redeem shop screen, which shows the user's score, a countdown and a list of goods.
 * onCreate inflates the layout and wires the views, then pads the header and moves the score
 * guideline for the status bar. It then builds the presenter and logs a page-show event. The
 * presenter drives the screen: onResume asks it to refresh, the countdown's end asks it to reload,
 * and it pushes data back through setScore, startCountDown and setGoodsList. onDestroy releases
 * it.
 */
package com.belsanex.shop.ui.list

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Guideline
import androidx.recyclerview.widget.RecyclerView
import com.belsanex.analytics.AnalyticsClient
import com.belsanex.base.annotation.ActivityAnnotation
import com.belsanex.base.device.DeviceUtil
import com.belsanex.base.util.Logger
import com.belsanex.base.util.PackageUtil
import com.belsanex.base.widget.WrapContentLinearLayoutManager
import com.belsanex.base.widget.countdown.CountdownView
import com.belsanex.login.event.TokenInvalidEvent
import com.belsanex.login.base.BaseSaveInfoActivity
import com.belsanex.network.model.Goods
import com.belsanex.shop.R
import com.belsanex.shop.adapter.ShopListAdapter
import com.belsanex.shop.util.ShopListDecoration
import com.ixnobex.library.base.util.ScreenUtil
import com.tencent.bugly.crashreport.CrashReport
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

@ActivityAnnotation
class ShopListActivity : ShopListContract.View, BaseSaveInfoActivity(), View.OnClickListener {

    private lateinit var mBackIm: ImageView
    private lateinit var mRvTopTitle: RelativeLayout
    /**
     * Set only through setPresenter. Every use goes through ?., so calls made while it is still
     * null are skipped.
     */
    private var mPresenter: ShopListContract.Presenter? = null
    private lateinit var mTitleTv: TextView
    /**
     * Built on the first setGoodsList call and reused after that.
     */
    private var mShopListAdapter: ShopListAdapter? = null
    override fun getPresenter(): ShopListContract.Presenter? {
        return mPresenter
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setUiStatusBar()
        setContentView(R.layout.activity_shoplist)
        // A failure while looking up or wiring views is logged and sent to crash reporting instead
        // of being thrown.
        try {
            initView()
        } catch (e: Exception) {
            Logger.e(e)
            CrashReport.postCatchedException(e)
        }
        processStatusBarHeight(mRvTopTitle)
        moveGuideLineStatusBarHeight()
        // The instance is not kept here; mPresenter is filled only when setPresenter is called.
        ShopListPresenterImpl(this)
        AnalyticsClient.get().track("page_show", "page_name", "coin_redeem")
    }

    override fun onResume() {
        super.onResume()
        // Reloads the score and goods each time the screen comes back to the foreground, not just
        // on first creation.
        mPresenter?.refresh()
    }

    override fun setPresenter(presenter: ShopListContract.Presenter?) {
        mPresenter = presenter
    }

    override fun onDestroy() {
        // Runs before super so the presenter can remove its task listener while the activity is
        // still alive.
        mPresenter?.destroy()
        super.onDestroy()
    }

    private fun initView() {
        mTitleTv = findViewById(R.id.top_title_text)
        mTitleTv.setText(R.string.title_shop_list)
        mRvTopTitle = findViewById(R.id.common_top_rv)
        mBackIm = findViewById(R.id.top_title_back)
        mBackIm.setOnClickListener(this)
        findViewById<TextView>(R.id.tv_my_cute).setOnClickListener(this)
        // When the countdown ends, the presenter reloads goods with the cache cleared.
        findViewById<CountdownView>(R.id.countdown_view)?.setOnCountdownEndListener(object : CountdownView.OnCountdownEndListener{
            override fun onCountdownEnd() {
                mPresenter?.onCountdownEnd()
            }
        })
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.top_title_back -> finish()
            findViewById<TextView>(R.id.tv_my_cute)?.id -> {
                // clicks on this view are ignored
            }
        }
    }

    private fun moveGuideLineStatusBarHeight() {
        val param = findViewById<Guideline>(R.id.gl_item_score)?.layoutParams
        if (param != null) {
            // Only on devices that need the offset: the guideline starts at the status bar height
            // plus 119dp, e.g. 72px + 357px (119dp at density 3) = 429px.
            if (DeviceUtil.needsStatusBarOffset()) {
                mStatusBarHeight = PackageUtil.getStatusBarHeight(this)
                (param as ConstraintLayout.LayoutParams).guideBegin = mStatusBarHeight + ScreenUtil.dpToPx(this, 119f)
            }
        }
    }

    override fun setScore(score: String?) {
        findViewById<TextView>(R.id.tv_item_score)?.text = score
    }

    override fun startCountDown(expire: Long) {
        findViewById<CountdownView>(R.id.countdown_view)?.start(expire)
    }

    /**
     * The return inside run exits setGoodsList itself, so later calls only swap the data. The
     * layout manager, decoration and adapter are attached once, which keeps the decoration from
     * being added again.
     */
    override fun setGoodsList(goodsList: List<Goods>?) {
        mShopListAdapter?.run {
            setDataList(goodsList)
            return
        }
        mShopListAdapter = ShopListAdapter(this, goodsList)
        findViewById<RecyclerView>(R.id.rv_shoplist)?.layoutManager = WrapContentLinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rv_shoplist)?.addItemDecoration(ShopListDecoration(this))
        findViewById<RecyclerView>(R.id.rv_shoplist)?.adapter = mShopListAdapter
    }

    /**
     * EventBus delivers this on the main thread. A non-null event closes the screen.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceiveTokenInvalid(event: TokenInvalidEvent?) {
        Logger.d("ShopListActivity", "on receive token invalid event.")
        if (event != null) {
            finish()
        }
    }

    companion object
}
