/*
 * Task center fragment showing the user's cash and coin balance, a collapsible check-in strip, the
 * task list, tutorials, a marquee and a delayed bottom banner. After inflation, initView binds
 * views and adapters. onActivityCreated then attaches click listeners and creates a
 * TaskPageController that is asked to refresh. The presenter calls back through the TaskPageView
 * methods (task list, user info, tutorials, loading and tap-to-refresh toggles) to fill the
 * screen. Lifecycle callbacks pause and resume the marquee, run a pending scratch-card refresh,
 * and on destroy release the adapters, presenter, dialog and any queued banner load.
 */
package com.belsanex.task.ui.frm.task

import android.animation.ValueAnimator
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import com.belsanex.ad.AdManager
import com.belsanex.base.ImageLoader
import com.belsanex.base.RunTime
import com.belsanex.base.annotation.ActivityAnnotation
import com.belsanex.base.login.LoginImpl
import com.belsanex.base.ui.BaseFragment
import com.belsanex.base.ui.BasePresenter2
import com.belsanex.base.util.ClickGuard
import com.belsanex.base.widget.BaseDialog
import com.belsanex.base.widget.guideview.GuideBuilder
import com.belsanex.base.ui.dialog.LoadingDialog
import com.belsanex.storage.LocalStorage
import com.belsanex.task.R
import com.belsanex.task.TaskManager
import com.belsanex.task.adapter.signin.CheckInAdapter
import com.belsanex.task.adapter.task.TaskListAdapter
import com.belsanex.task.adapter.task.tutorials.TutorialsAdapter
import com.belsanex.task.event.ShowGuideEvent
import com.belsanex.task.logic.MarqueeLogic
import com.belsanex.task.logic.action.ScratchCardTask
import com.belsanex.task.model.Tutorials
import com.belsanex.task.model.UserTaskInfo
import com.belsanex.task.ui.record.CoinAndCashRecordActivity
import com.belsanex.task.ui.withdraw.WithdrawActivity
import com.belsanex.task.widget.StopScrollLayoutManager
import com.belsanex.task.widget.VerticalMarqueeLayout
import com.ixnobex.feature.base.publish.ImplProvider
import com.ixnobex.library.base.util.ScreenUtil
import com.ixnobex.library.base.util.thread.TaskRunner
import com.telteto.center.app.event.ApkInstallEvent
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Acts as the view side of TaskPageContract and handles every click on the page itself, routing
 * them by view id in onClick.
 */
@ActivityAnnotation
class TaskCenterFrm : BaseFragment, View.OnClickListener, TaskPageContract.TaskPageView {

    /**
     * Created in onActivityCreated unless setPresenter supplied one first; getPresenter hands it
     * to BaseFragment through currentPresenter.
     */
    private var mPresenter: TaskPageContract.TaskPageActions? = null


    private lateinit var mRecyclerView: RecyclerView
    private lateinit var mCheckRecycler: RecyclerView
    private lateinit var mCheckInRl: RelativeLayout
    private lateinit var mCheckInArrowIm: AppCompatImageView
    private lateinit var mCheckInTipTv: TextView
    private lateinit var mCoinTv: AppCompatTextView
    private lateinit var mLimitImageIv: ImageView
    private var mDetailIv: ImageView? = null
    private lateinit var mWithdrawBtn: AppCompatImageView
    private lateinit var mTapToRefreshLl: LinearLayout
    private lateinit var mRootScrollView: androidx.core.widget.NestedScrollView
    private lateinit var mTutorialsLayout: View
    private lateinit var mTutorialsRecycler: RecyclerView
    private var mUserAmountView: View? = null

    private var mAdapter: TaskListAdapter? = null
    private var mCheckInAdapter: CheckInAdapter? = null
    /**
     * The check-in strip starts expanded, so the first tap on check_in_rl collapses it; the flag
     * only flips when an animation actually starts.
     */
    private var isOpenCheckIn: Boolean = true
    /**
     * Holds the last height animation; its isRunning check turns taps made during a 300 ms
     * animation into no-ops.
     */
    private var mCheckInAnim: ValueAnimator? = null
    private var mMarqueeLogic: MarqueeLogic? = null
    private var mDialog: BaseDialog? = null
    private var mBannerAdLayout: FrameLayout? = null
    /**
     * Set when the banner load is scheduled, so setTaskList, which runs on every refresh, posts
     * the load at most once per fragment instance.
     */
    private var isBannerAdLoaded = false

    /**
     * Collapsed height of the check-in strip, 45dp converted with the app context; the expanded
     * height is this plus checkInRvAddH (76dp), i.e. 121dp.
     */
    private val checkInRvNormalH = ScreenUtil.dp2px(RunTime.getInstance().appContext, CHECK_IN_RV_NORMAL_H)
    private val checkInRvAddH = ScreenUtil.dp2px(RunTime.getInstance().appContext, CHECK_IN_RV_EXPAND_H)

    constructor()

    override fun getPresenter(): BasePresenter2<*>? = currentPresenter()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.tasks__frag_task_page, container, false)
    }

    /**
     * Runs after onViewCreated, so initListener can use the lateinit views bound in initView;
     * reversing that order would touch uninitialized fields. refresh(false) is the initial load,
     * while the tap-to-refresh path passes true.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initListener()
        if (mPresenter == null) {
            mPresenter = TaskPageController(activity, this)
        }
        mPresenter?.refresh(false)
    }

    private fun initListener() {
        mWithdrawBtn.setOnClickListener(this)
        mCheckInRl.setOnClickListener(this)
        mTapToRefreshLl.setOnClickListener(this)
        mUserAmountView?.setOnClickListener(this)
        view?.findViewById<TextView?>(R.id.tv_login)?.setOnClickListener(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView(view)
        hideTapRefreshLl()
    }

    /**
     * Shows the banner through AdManager in the bottom FrameLayout, using whatever activity is
     * attached when it runs 2 seconds after being scheduled.
     */
    private val mBannerAdLoadRunnable = Runnable {
        mBannerAdLayout?.let {
            AdManager.instance.showBanner(activity, "task_center_page_banner", it)
        }
    }

    private fun loadBannerAd() {
        if (isBannerAdLoaded) {
            return
        }
        isBannerAdLoaded = true
        // The same runnable is removed in onDestroy, so a destroyed fragment does not go on to
        // show the banner.
        TaskRunner.postDelayed(mBannerAdLoadRunnable, 2000)
    }

    private fun initView(view: View) {
        mRecyclerView = view.findViewById(R.id.task_list)
        mCoinTv = view.findViewById(R.id.user_coin_tv)
        mWithdrawBtn = view.findViewById(R.id.withdraw_btn)
        mCheckInArrowIm = view.findViewById(R.id.check_in_arrow)
        mCheckInTipTv = view.findViewById(R.id.check_in_tip_tv)
        mLimitImageIv = view.findViewById(R.id.limit_image_iv)
        mTapToRefreshLl = view.findViewById(R.id.tap_to_refresh_ll)
        mRootScrollView = view.findViewById(R.id.frm_task_root_scroll_view)
        mDetailIv = view.findViewById(R.id.tasks_iv_detail)
        mUserAmountView = view.findViewById(R.id.tasks_ll_user_amount)
        mBannerAdLayout = view.findViewById(R.id.tasks_fl_bottom_ad)

        view.findViewById<ImageView?>(R.id.tasks_iv_rules)?.setOnClickListener(this)
        mDetailIv?.visibility = View.VISIBLE

        val context = view.context
        val layoutManager = StopScrollLayoutManager(context)
        layoutManager.orientation = RecyclerView.VERTICAL
        mRecyclerView.layoutManager = layoutManager
        // Nested scrolling is off so the list scrolls with the outer NestedScrollView instead of
        // on its own.
        mRecyclerView.setNestedScrollingEnabled(false)
        // If initView runs again for a new view, the previous task adapter is cleared before it is
        // replaced.
        if (mAdapter != null) {
            mAdapter!!.clear()
        }
        mAdapter = TaskListAdapter(view.context)
        mRecyclerView.adapter = mAdapter

        mCheckInRl = view.findViewById(R.id.check_in_rl)
        mCheckRecycler = view.findViewById(R.id.check_in_recycler)

        // CheckInAdapter gets the tip TextView so it can write the check-in tip into it directly.
        mCheckInAdapter = CheckInAdapter(context, mCheckInTipTv)
        mCheckInAdapter?.setHasStableIds(true)
        val horizontalLayoutManager = StopScrollLayoutManager(context)
        horizontalLayoutManager.orientation = RecyclerView.HORIZONTAL
        mCheckRecycler.layoutManager = horizontalLayoutManager
        mCheckRecycler.adapter = mCheckInAdapter


        val marqueeLayout = view.findViewById<VerticalMarqueeLayout>(R.id.tasks_vml_marquee)
        mMarqueeLogic = MarqueeLogic(context, marqueeLayout, "list")

        mTutorialsLayout = view.findViewById(R.id.tutorial_layout)
        mTutorialsRecycler = view.findViewById(R.id.tutorial_list)
        mTutorialsRecycler.layoutManager = StopScrollLayoutManager(context)
        mTutorialsRecycler.isNestedScrollingEnabled = false
    }

    /**
     * Picks the header from three cases. With no tasks, it hides both the check-in strip and the
     * limited-time image and returns before the banner. For limited time, it hides check-in and
     * loads the stored image URL with bg_limitedtime as placeholder and error image. Otherwise it
     * shows check-in. A null list still reaches the adapter as an empty list, clearing old rows.
     */
    override fun setTaskList(isLimitedTime: Boolean, list: List<Any>?) {
        if (activity != null) {
            mAdapter?.setData(list ?: emptyList())
        }
        if (list.isNullOrEmpty()) {
            mCheckInRl.visibility = View.GONE
            mLimitImageIv.visibility = View.GONE
            return
        } else if (isLimitedTime) {
            mCheckInRl.visibility = View.GONE
            mLimitImageIv.visibility = View.VISIBLE
            if (activity != null) {
                val urlEvery = LocalStorage.instance.getLimitedTimeImageUrl()
                ImageLoader.loadImageWithPlaceholder(
                    activity, urlEvery, mLimitImageIv, R
                        .drawable.bg_limitedtime, R.drawable.bg_limitedtime
                )
            }
        } else {
            mCheckInRl.visibility = View.VISIBLE
            mLimitImageIv.visibility = View.GONE
        }
        // Only reached with a non-empty list, so the banner is scheduled after the first
        // successful task load.
        loadBannerAd()
    }

    /**
     * A null info resets the amount to 0.00 and the coin label to 0. Otherwise cash_show is shown
     * as-is and score is formatted into tasks__name_coins. The coin view is made visible in both
     * cases.
     */
    override fun setUserTaskInfo(userInfo: UserTaskInfo?) {
        if (userInfo == null) {
            view?.findViewById<AppCompatTextView?>(R.id.tv_amount)?.text = "0.00"
            mCoinTv.text = context?.getString(R.string.tasks__name_coins, "0")
        } else {
            view?.findViewById<AppCompatTextView?>(R.id.tv_amount)?.text = userInfo.cash_show
            mCoinTv.text = context?.getString(R.string.tasks__name_coins, userInfo.score.toString())
        }
        mCoinTv.visibility = View.VISIBLE
    }

    /**
     * Hides the block when description is null or empty. The adapter is attached only once, so
     * later calls with new descriptions keep the first adapter, though visibility is still
     * updated.
     */
    override fun setTutorials(tutorials: Tutorials?) {
        if (tutorials == null || tutorials.description == null || tutorials.description.size == 0) {
            mTutorialsLayout.visibility = View.GONE
        } else {
            mTutorialsLayout.visibility = View.VISIBLE
            if (activity != null) {
                if (mTutorialsRecycler.adapter != null) {
                    return
                }
                mTutorialsRecycler.adapter = TutorialsAdapter(
                    activity!!,
                    tutorials.description
                )
            }
        }
    }

    fun currentPresenter(): TaskPageContract.TaskPageActions? {
        return mPresenter
    }

    override fun setPresenter(presenter: TaskPageContract.TaskPageActions?) {
        mPresenter = presenter
    }


    /**
     * ClickGuard.isFastClick filters rapid repeat taps before any branch runs. The login and rules
     * branches compare against ids looked up from the current view at click time.
     */
    override fun onClick(v: View?) {
        if (ClickGuard.isFastClick()) {
            return
        }
        when (v?.id) {
            R.id.withdraw_btn -> {
                // 跳转至提现界面
                WithdrawActivity.start(activity as Activity?)
            }
            R.id.check_in_rl -> {
                // 展开或收起签到
                if (isOpenCheckIn) {
                    closeCheckInAnim()
                } else {
                    openCheckInAnim()
                }
            }
            R.id.tap_to_refresh_ll -> {
                mPresenter?.refresh(true)
            }
            R.id.tasks_ll_user_amount -> {
                activity?.apply {
                    startActivity(Intent(this, CoinAndCashRecordActivity::class.java))
                }
            }
            view?.findViewById<TextView?>(R.id.tv_login)?.id -> {
                // 跳转登录页面
                ImplProvider.getImpl(LoginImpl::class.java).show(activity)
            }
            view?.findViewById<ImageView?>(R.id.tasks_iv_rules)?.id -> {
                // Posts ShowGuideEvent(false) before asking the presenter for the rules;
                // showCashTipQuestionIcon posts the true variant with a guide built around this
                // same icon.
                EventBus.getDefault().post(ShowGuideEvent(false))
                mPresenter?.showRules()
            }
        }
    }

    /**
     * Returns quietly when the view is gone. Otherwise it reveals the rules icon and, in a
     * runnable posted to the icon, broadcasts a ShowGuideEvent. That event carries a GuideBuilder
     * targeting the icon, allowing outside touches and adding a CashTipGuide component.
     */
    override fun showCashTipQuestionIcon() {
        val icon = view?.findViewById<ImageView?>(R.id.tasks_iv_rules) ?: return
        icon.visibility = View.VISIBLE
        // The cash tip guide points at the icon (on the earn-money page's mask) until it is tapped.
        icon.post { EventBus.getDefault().post(ShowGuideEvent(true, GuideBuilder().apply { mConfiguration.mTargetView = icon; mConfiguration.mOutsideTouchable = true; mComponents.add(CashTipGuide()) })) }
    }

    override fun onPause() {
        super.onPause()
        if (mMarqueeLogic != null) {
            mMarqueeLogic!!.pause()
        }
    }

    override fun onResume() {
        super.onResume()
        if (mMarqueeLogic != null) {
            mMarqueeLogic!!.resume()
        }
        // ScratchCardTask raises pendingRefresh. Clearing it before calling TaskManager means the
        // task list and task info are reloaded once per flagged change, not on every resume.
        val instance = ScratchCardTask.instance
        if (instance.pendingRefresh) {
            instance.pendingRefresh = false
            TaskManager.instance.refreshTasks(true)
            TaskManager.instance.refreshTaskInfo(true)
        }
    }

    /**
     * Releases in one place what the fragment created: both adapters, the presenter, the marquee,
     * the last loading dialog and any banner load still queued on TaskRunner.
     */
    override fun onDestroy() {
        if (mAdapter != null) {
            mAdapter!!.clear()
        }
        if (mPresenter != null) {
            mPresenter!!.destroy()
        }
        if (mMarqueeLogic != null) {
            mMarqueeLogic!!.release()
        }
        if (mCheckInAdapter != null) {
            mCheckInAdapter!!.clear()
        }
        mDialog?.dismiss()
        TaskRunner.removeCallbacks(mBannerAdLoadRunnable)
        super.onDestroy()
    }

    /**
     * Error state: swaps the scrolling content for the tap-to-refresh view. hideTapRefreshLl does
     * the reverse and is also applied right after initView.
     */
    override fun showTapRefreshLl() {
        mTapToRefreshLl.visibility = View.VISIBLE
        mRootScrollView.visibility = View.GONE
    }

    override fun hideTapRefreshLl() {
        mTapToRefreshLl.visibility = View.GONE
        mRootScrollView.visibility = View.VISIBLE
    }

    override fun notifyAd() {
        mAdapter?.notifyAd()
    }

    /**
     * Only the most recent dialog is kept in mDialog, and that is the one hideSmallLoading and
     * onDestroy dismiss.
     */
    override fun showSmallLoading() {
        if (activity != null) {
            mDialog = LoadingDialog(activity!!)
            mDialog?.show()
        }
    }

    override fun hideSmallLoading() {
        mDialog?.dismiss()
    }

    /**
     * Animates the strip height from normal to normal plus added (45dp to 121dp) over ANIM_DUR,
     * writing each value into mCheckInRl's layout params, and turns the arrow to 180 degrees. It
     * returns early while a previous animation runs, leaving isOpenCheckIn unchanged.
     */
    private fun openCheckInAnim() {
        if (mCheckInAnim != null && mCheckInAnim!!.isRunning()) {
            return
        }
        isOpenCheckIn = true
        mCheckInAnim = ValueAnimator.ofInt(checkInRvNormalH, checkInRvNormalH + checkInRvAddH)
        mCheckInAnim?.addUpdateListener(ValueAnimator.AnimatorUpdateListener { animation ->
            val layoutParams = mCheckInRl.layoutParams
            layoutParams.height = animation.animatedValue as Int
            mCheckInRl.layoutParams = layoutParams
        })
        mCheckInAnim?.setDuration(ANIM_DUR)
        mCheckInAnim?.start()
        mCheckInArrowIm.rotation = 180f
    }

    /**
     * Mirror of openCheckInAnim: animates from 121dp back to 45dp, with the arrow reset to 0
     * degrees and the same running-animation guard.
     */
    private fun closeCheckInAnim() {
        if (mCheckInAnim != null && mCheckInAnim!!.isRunning()) {
            return
        }
        isOpenCheckIn = false
        mCheckInAnim = ValueAnimator.ofInt(checkInRvNormalH + checkInRvAddH, checkInRvNormalH)
        mCheckInAnim?.addUpdateListener(ValueAnimator.AnimatorUpdateListener { animation ->
            val layoutParams = mCheckInRl.layoutParams
            layoutParams.height = animation.animatedValue as Int
            mCheckInRl.layoutParams = layoutParams
        })
        mCheckInAnim?.setDuration(ANIM_DUR)
        mCheckInAnim?.start()
        mCheckInArrowIm.rotation = 0f
    }

    /**
     * ThreadMode.MAIN delivers the event on the main thread, so the adapter is updated on the UI
     * thread; events with a null or empty package name are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onGameApkInstall(finishEvent: ApkInstallEvent?) {
        if (finishEvent != null && !TextUtils.isEmpty(finishEvent.packageName)) {
            mAdapter?.onGameApkInstall(finishEvent.packageName)
        }
    }

    /**
     * Check-in strip sizes in dp, turned into pixels by the fields above, and the animation length
     * in milliseconds.
     */
    companion object {

        private val CHECK_IN_RV_NORMAL_H = 45f
        private val CHECK_IN_RV_EXPAND_H = 76f
        private val ANIM_DUR = 300L
    }

}
