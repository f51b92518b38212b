/*
 * Runs a two-page earn-money screen: a TabLayout bound to a ViewPager whose pages arrive through
 * setPaper, with custom tab views whose indicator drawable changes on selection. Lifecycle
 * callbacks create and start the presenter, ask it to load ads, and record pause, resume and the
 * selected page in the shared EarnMoneyStateHolder. Invite info that arrives asynchronously is
 * held in mInviteInfo and becomes a cash reward dialog only once the fragment is attached, resumed
 * and not hidden. EventBus handlers switch to the invite page or build a guide mask over the
 * activity's decor view. While mGuide is non-null, back presses are swallowed and new guides are
 * ignored, until the guide's dismiss callback clears it.
 */
package com.belsanex.task.ui.frm.main

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.RelativeLayout
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.belsanex.base.GuideController
import com.belsanex.base.annotation.ActivityAnnotation
import com.belsanex.base.device.DeviceUtil
import com.belsanex.base.ui.BaseFragment
import com.belsanex.base.util.ClickGuard
import com.belsanex.base.util.LogUtil
import com.belsanex.base.util.PackageUtil
import com.belsanex.base.util.PrefUtil
import com.belsanex.base.widget.guideview.BuildException
import com.belsanex.base.widget.guideview.Guide
import com.belsanex.base.widget.guideview.GuideBuilder
import com.belsanex.base.widget.guideview.GuideViewUtil
import com.belsanex.base.widget.guideview.MaskView
import com.belsanex.login.UserManager
import com.belsanex.analytics.EventReporter
import com.belsanex.task.R
import com.belsanex.task.TaskManager
import com.belsanex.task.adapter.main.EarnMoneyViewPagerAdapter
import com.belsanex.task.event.ChangeToInviteFrmEvent
import com.belsanex.task.event.ShowGuideEvent
import com.belsanex.task.logic.invite.InviteLogic
import com.belsanex.task.widget.GiftCashDialog
import com.google.android.material.tabs.TabLayout
import com.ixnobex.library.base.util.thread.TaskRunner
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Acts as the view side of EarnMoneyContract: the presenter feeds it pages through setPaper and
 * invite data through onInviteInfoUpdate.
 */
@ActivityAnnotation
class EarnMoneyFrm : BaseFragment(), View.OnClickListener, EarnMoneyContract.View {

    /**
     * Created lazily in initPresenter or injected through setPresenter; every call goes through ?.
     * so nothing runs before it exists.
     */
    private var mPresenter: EarnMoneyContract.Presenter? = null

    /**
     * Assigned in initView, so setPaper and the tab click listener must not run before
     * onViewCreated or they throw UninitializedPropertyAccessException.
     */
    private lateinit var mTabLayout: TabLayout
    private var mViewPaper: ViewPager? = null

    private var mEarnMoneyRootRl: RelativeLayout? = null
    private var mTopBgIv: View? = null

    /**
     * The guide currently on screen; it stays set from creation until its onDismiss callback
     * clears it.
     */
    private var mGuide: Guide? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.frm_earn_money, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView(view)
    }

    /**
     * Runs after onViewCreated, so the views found in initView already exist when the presenter is
     * started.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        initPresenter()
        initAd()

        EventReporter.reportPageShow("earn_money")
    }

    /**
     * Ads reload only when the fragment becomes visible; showDialog runs either way, but
     * showInviteDialog does nothing while hidden.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            initAd()
        }
        showDialog()
    }

    override fun onPause() {
        super.onPause()
        TaskManager.EarnMoneyStateHolder.getInstance().setAppPagePause(true)
    }

    override fun onResume() {
        super.onResume()
        // Retries a pending invite dialog that may have arrived while paused, then re-notifies the
        // holder of the current tab.
        showDialog()
        TaskManager.EarnMoneyStateHolder.getInstance().setAppPagePause(false)
        TaskManager.EarnMoneyStateHolder.getInstance().onTabChanged()
    }

    private fun initAd() {
        mPresenter?.loadAd()
    }


    private fun initPresenter() {
        if (mPresenter == null) {
            mPresenter = EarnMoneyPresenter(activity, this)
        }

        // start is called on every onActivityCreated, even when the presenter instance is reused.
        mPresenter?.start()
    }

    private fun initView(view: View) {
        mTabLayout = view.findViewById(R.id.earn_money_tab)
        mViewPaper = view.findViewById(R.id.view_pager)

        mEarnMoneyRootRl = view.findViewById(R.id.earn_money_root_rl)

        mTopBgIv = view.findViewById(R.id.top_bg_iv)
        processStatusBarHeight(mTopBgIv)
        processStatusBarHeight(mTabLayout)
    }

    /**
     * Tablets only: adds the status bar height to both the layout height and the top padding. With
     * height 100 and a 24 px status bar, the view becomes 124 tall with 24 more top padding. The
     * layout params must be MarginLayoutParams, or the cast throws.
     */
    private fun processStatusBarHeight(view: View?) {
        view ?: return
        if (DeviceUtil.isTablet()) {
            mStatusBarHeight = PackageUtil.getStatusBarHeight(activity)
            val mpl = view.layoutParams as ViewGroup.MarginLayoutParams
            mpl.height = mpl.height + mStatusBarHeight
            view.setPadding(view.paddingLeft,
                    view.paddingTop + PackageUtil.getStatusBarHeight(activity),
                    view.paddingRight,
                    view.paddingBottom)
        }
    }

    private fun showDialog() {
        showInviteDialog()
    }

    /**
     * Returning true consumes the back press: it is swallowed while a guide shows, and on the
     * invite page it returns to the task page instead of leaving.
     */
    override fun onBackPressed(): Boolean {
        if (mGuide != null) return true
        if (mSelectedIndex == INDEX_PAPER_INVITE) {
            setSelected(INDEX_PAPER_TASK)
            return true
        }
        return false
    }


    override fun onDestroy() {
        // Cancels any pending delayed page switch so it cannot touch the pager after destruction.
        TaskRunner.cancel(mRunnable)
        mViewPaper?.removeOnPageChangeListener(mPageChangeListener)
        mPresenter?.stop()
        super.onDestroy()
    }

    /**
     * requireNoNulls throws IllegalArgumentException if any page fragment is null. The tab
     * listener is added before setupWithViewPager, and custom tab views are applied after it,
     * because setup rebuilds the tabs from the adapter. After 500 ms, mRunnable moves the pager to
     * mSelectedIndex.
     */
    override fun setPaper(titles: Array<String>, fragments: Array<Fragment?>) {
        activity ?: return
        val adapter = EarnMoneyViewPagerAdapter(activity, childFragmentManager, titles, fragments.requireNoNulls())
        mViewPaper?.adapter = adapter
        mViewPaper?.addOnPageChangeListener(mPageChangeListener)

        mTabLayout.addOnTabSelectedListener(mOnTabSelectedListener)
        mTabLayout.setupWithViewPager(mViewPaper)

        processTabLayout(adapter)

        TaskRunner.postDelayed(mRunnable, 500)
    }

    /**
     * Treats the TabLayout's first child as the strip of tab views. Each tab loses its padding and
     * gets the adapter's custom view, tagged with its index so mTabOnClickListener can find the
     * tab. Tabs whose custom view is null keep their default view.
     */
    private fun processTabLayout(adapter: EarnMoneyViewPagerAdapter) {
        val tabStrip = mTabLayout.getChildAt(0)
        if (tabStrip is ViewGroup) {
            val tabsCount = tabStrip.childCount
            for (i in 0 until tabsCount) {
                val tabView = tabStrip.getChildAt(i)
                tabView?.setPadding(0, 0, 0, 0)
                val customView = adapter.getTabView(i)
                if (customView != null) {
                    customView.tag = i
                    customView.setOnClickListener(mTabOnClickListener)
                    val tab = mTabLayout.getTabAt(i)
                    tab?.customView = customView
                }
            }
        }
    }

    /**
     * Becomes true the first time the invite page is selected; after that setSelected switches to
     * it at once instead of after a delay.
     */
    private var isInviteFriendsLoaded = false
    private var mSelectedIndex: Int = 0

    private var mInviteInfo: InviteLogic.InviteInfo? = null
    /**
     * Drops info with an empty userId, a negative invite or reward count, or a reward or cash
     * value below 0.00001, so rewardCash 0f is ignored. It also drops info that belongs to a user
     * other than the current one.
     */
    override fun onInviteInfoUpdate(info: InviteLogic.InviteInfo?) { //异步回来的，无所谓有没有activity
        info ?: return
        if (info.userId.isNullOrEmpty() || info.inviteCount < 0 || info.inviteReward < 0.00001f
                || info.rewardCount < 0 || info.rewardCash < 0.00001f) {
            return
        }

        val curUser = UserManager.getInstance().getCurrentUser()
        if (curUser?.userId != info.userId) return

        mInviteInfo = info
        showInviteDialog()
    }

    /**
     * Returns false while it cannot act yet, and the info stays pending for the next onResume or
     * unhide. The dialog shows only when the task item's reward type is 4. After that the info is
     * dismissed in InviteLogic and cleared, so it shows once. With no task item or another reward
     * type, the info stays held and true is returned.
     */
    private fun showInviteDialog(): Boolean {
        if (activity == null) return false
        if (mInviteInfo == null) return false
        if (!isResumed || isHidden) return false
        val instace = InviteLogic.InviteLogicHolder.InviteLogicInstance.getInstance()
        if (instace.getTaskItem() == null) {
            return true
        }
        instace.getTaskItem()?.reward_info?.let {
            // reward type 4 is paid out as cash
            if (it.type != 4) return true
            showCashRewardDialog()
            InviteLogic.InviteLogicHolder.InviteLogicInstance.getInstance().dismiss(mInviteInfo)
            mInviteInfo = null
            LogUtil.Logger.log(TAG, "showInviteDialog")
        }
        return true
    }


    private fun showCashRewardDialog() {
        // activity!! relies on showInviteDialog having checked that activity is non-null. The cash
        // is shown with a leading "+", and the task item's name replaces the title when it is
        // non-empty.
        val giftCashDialog = GiftCashDialog(activity!!)
        giftCashDialog.giftNumText.text = "+" + PackageUtil.formatCoin(mInviteInfo?.rewardCash?.toString())
        val name = InviteLogic.InviteLogicHolder.InviteLogicInstance.getInstance().getTaskItem()?.name
        if (!name.isNullOrEmpty()) {
            giftCashDialog.titleText.text = name
        }
        giftCashDialog.showDialog()
    }

    /**
     * Posted with a delay through TaskRunner by setPaper and setSelected, and cancelled in
     * onDestroy.
     */
    private val mRunnable = Runnable {
        mViewPaper?.setCurrentItem(mSelectedIndex, true)
    }

    override fun getPresenter(): EarnMoneyContract.Presenter? {
        return mPresenter
    }

    override fun setPresenter(presenter: EarnMoneyContract.Presenter?) {
        mPresenter = presenter
    }

    override fun onClick(v: View?) {
        // Only filters fast repeated clicks through ClickGuard and does nothing else.
        if (ClickGuard.isFastClick()) return
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceiveChangeToInviteFrmEvent(event: ChangeToInviteFrmEvent?) {
        // mSelectedIndex and the holder are updated afterwards by mPageChangeListener, not here.
        mViewPaper?.setCurrentItem(INDEX_PAPER_INVITE, true)
    }

    /**
     * An index other than task or invite leaves mSelectedIndex unchanged but still re-applies it.
     * For example, setSelected(5) from the task page stays on page 0. The invite page is shown
     * immediately only if it was selected before; otherwise the switch is deferred 500 ms through
     * mRunnable.
     */
    fun setSelected(index: Int) {
        if (index == INDEX_PAPER_TASK || index == INDEX_PAPER_INVITE) {
            mSelectedIndex = index
        }
        val paper = mViewPaper ?: return
        if (mSelectedIndex != INDEX_PAPER_INVITE) {
            paper.setCurrentItem(mSelectedIndex, true)
            return
        }

        if (isInviteFriendsLoaded) {
            paper.setCurrentItem(mSelectedIndex, true)
        } else {
            TaskRunner.postDelayed(mRunnable, 500)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceiveShowGuideEvent(event: ShowGuideEvent?) {
        if (activity == null || event == null) return
        // A guide is allowed only on the task page while visible; otherwise GuideController is
        // told the guide finished and nothing is built.
        if (mSelectedIndex != INDEX_PAPER_TASK || !isVisible) {
            GuideController.onGuideFinished()
            return
        }

        if (event.isShow) {
            if (event.builder == null) return
            // A second show event while a guide is up is ignored rather than stacked.
            if (mGuide != null) return
            val listenerBuilder = event.builder
            if (listenerBuilder != null) {
                // onShown dismisses the guide again if the user left the task page before it
                // appeared; onDismiss clears mGuide so a later event can show a new guide.
                val listener = object : GuideBuilder.OnVisibilityChangedListener {
                    override fun onShown() {
                        GuideController.onGuideShown()
                        if (mSelectedIndex != INDEX_PAPER_TASK || !isVisible) {
                            mGuide?.dismiss()
                        }
                    }

                    override fun onDismiss() {
                        GuideController.onGuideFinished()
                        mGuide = null
                    }
                }
                // A builder can be used once: the copy below sets mBuilt, so reusing the same
                // builder after dismissal throws BuildException.
                if (listenerBuilder.mBuilt) {
                    throw BuildException("Already created, rebuild a new one.")
                }
                listenerBuilder.mOnVisibilityChangedListener = listener
            }

            // Build the guide and hand the builder's state over to it
            var createdGuide: Guide? = null
            // The builder's components, configuration and visibility listener move into the new
            // Guide and are nulled on the builder.
            val guideBuilder = event.builder
            if (guideBuilder != null) {
                createdGuide = Guide()
                createdGuide.mComponents = guideBuilder.mComponents.toTypedArray()
                createdGuide.mConfiguration = guideBuilder.mConfiguration
                createdGuide.mOnVisibilityChangedListener = guideBuilder.mOnVisibilityChangedListener
                createdGuide.mOnSlideListener = guideBuilder.mOnSlideListener
                createdGuide.mOnTargetClickListener = guideBuilder.mOnTargetClickListener
                guideBuilder.mComponents = null
                guideBuilder.mConfiguration = null
                guideBuilder.mOnVisibilityChangedListener = null
                guideBuilder.mBuilt = true
            }
            mGuide = createdGuide
            mGuide?.ignoreTouch = true

            // Build the mask over the decor view and attach it
            val guide = mGuide
            if (guide != null) {
                val hostActivity: Activity = activity!!
                val decorView = hostActivity.window.decorView as ViewGroup?
                val mask = MaskView(hostActivity)
                mask.mMaskPaint.color = hostActivity.resources.getColor(guide.mConfiguration.mMaskColorId)
                mask.mMaskPaint.alpha = guide.mConfiguration.mAlpha
                mask.mCorner = guide.mConfiguration.mCorner
                mask.mPadding = guide.mConfiguration.mPadding
                mask.mPaddingLeft = guide.mConfiguration.mPaddingLeft
                mask.mPaddingTop = guide.mConfiguration.mPaddingTop
                mask.mPaddingRight = guide.mConfiguration.mPaddingRight
                mask.mPaddingBottom = guide.mConfiguration.mPaddingBottom
                mask.mStyle = guide.mConfiguration.mGraphStyle
                mask.mOverlayTarget = guide.mConfiguration.mOverlayTarget
                mask.setOnKeyListener(guide)
                val offsetX: Int
                val offsetY: Int
                // The decor view's position in the window is passed as the offset for the target
                // rect; both offsets are 0 if there is no decor view.
                if (decorView != null) {
                    val location = IntArray(2)
                    decorView.getLocationInWindow(location)
                    offsetX = location[0]
                    offsetY = location[1]
                } else {
                    offsetY = 0
                    offsetX = 0
                }
                // mTargetView takes precedence over mTargetViewId; if neither resolves to a view,
                // the mask gets no target rect.
                if (guide.mConfiguration.mTargetView != null) {
                    mask.setTargetRect(GuideViewUtil.getViewAbsRect(guide.mConfiguration.mTargetView, offsetX, offsetY))
                } else {
                    val target = hostActivity.findViewById<View>(guide.mConfiguration.mTargetViewId)
                    if (target != null) {
                        mask.setTargetRect(GuideViewUtil.getViewAbsRect(target, offsetX, offsetY))
                    }
                }
                // With both auto-dismiss and outside-touch enabled, the mask is made non-clickable
                // and gets no touch listener; otherwise the guide receives its touches.
                if (guide.mConfiguration.mAutoDismiss && guide.mConfiguration.mOutsideTouchable) {
                    mask.isClickable = false
                } else {
                    mask.setOnTouchListener(guide)
                }
                // Each component is placed at its own Y offset with no X offset and added as a
                // child of the mask.
                for (component in guide.mComponents) {
                    val componentView = component.getView(hostActivity.layoutInflater)
                    val params = MaskView.LayoutParams()
                    params.offsetX = 0
                    params.offsetY = component.getYOffset()
                    params.targetAnchor = 2
                    params.targetParentPosition = 48
                    componentView.layoutParams = params
                    mask.addView(componentView)
                }
                guide.mMaskView = mask
                val container = hostActivity.window.decorView as ViewGroup
                // The mask is attached only when it has no parent yet and the configuration has a
                // mTargetView.
                if (guide.mMaskView.parent == null && guide.mConfiguration.mTargetView != null) {
                    container.addView(guide.mMaskView)
                    // With an enter animation, the method returns after starting it and does not
                    // call onShown itself; without one, onShown runs immediately.
                    if (guide.mConfiguration.mEnterAnimationId != -1) {
                        val animation = AnimationUtils.loadAnimation(hostActivity, guide.mConfiguration.mEnterAnimationId)
                        assert(animation != null)
                        animation.setAnimationListener(Guide.GuideAnimationListener(guide))
                        guide.mMaskView.startAnimation(animation)
                        return
                    }
                    guide.mOnVisibilityChangedListener?.onShown()
                }
            }
        } else {
            // A hide event dismisses any current guide and clears the reference at once.
            mGuide?.dismiss()
            mGuide = null
        }
    }


    /**
     * Keeps the shared holder's index and mSelectedIndex in step with the visible page, and marks
     * the invite page as loaded once it has been shown.
     */
    private val mPageChangeListener = object : ViewPager.SimpleOnPageChangeListener() {
        override fun onPageSelected(position: Int) {
            TaskManager.EarnMoneyStateHolder.getInstance().index = position
            TaskManager.EarnMoneyStateHolder.getInstance().onTabChanged()
            mSelectedIndex = position
            if (mSelectedIndex == INDEX_PAPER_INVITE) {
                isInviteFriendsLoaded = true
            }
        }
    }

    /**
     * Swaps the tab_indicator background between selected and unselected drawables; tabs without a
     * custom view are ignored.
     */
    class TabSelectedListener : TabLayout.OnTabSelectedListener {
        override fun onTabReselected(tab: TabLayout.Tab?) {
        }

        override fun onTabUnselected(tab: TabLayout.Tab?) {
            tab?.customView ?: return
            val view = tab.customView!!.findViewById<View>(R.id.tab_indicator)
            view?.setBackgroundResource(R.drawable.ce_tab_indicator_n)
        }

        override fun onTabSelected(tab: TabLayout.Tab?) {
            tab?.customView ?: return
            val view = tab.customView!!.findViewById<View>(R.id.tab_indicator)
            view?.setBackgroundResource(R.drawable.ce_tab_indicator_s)
        }

    }


    private val mOnTabSelectedListener = TabSelectedListener()

    private val mTabOnClickListener = View.OnClickListener { view ->
        val posi = view.tag as Int
        val tab = mTabLayout.getTabAt(posi)
        tab?.select()

        // On the invite tab, a visible tab_dot is hidden and today's date, formatted yyyy:MM:dd,
        // is stored under earn_money_invite_tab_date.
        if (posi == 1) {
            val tabView = tab?.customView ?: return@OnClickListener
            val tabInviteSuperscript = tabView.findViewById<View>(R.id.tab_dot)
            if (tabInviteSuperscript != null && tabInviteSuperscript.visibility == View.VISIBLE) {
                val simplyDateFormat = SimpleDateFormat("yyyy:MM:dd", Locale.getDefault())
                val nowDate = simplyDateFormat.format(Date(System.currentTimeMillis()))
                PrefUtil.put("earn_money_invite_tab_date", nowDate)
                tabInviteSuperscript.visibility = View.GONE
            }
        }

    }


    companion object {
        private val TAG = LogUtil.LogTag("EarnMoneyFrm")
        const val INDEX_PAPER_CUR = -1
        const val INDEX_PAPER_TASK = 0 //任务列表
        const val INDEX_PAPER_INVITE = 1  // 邀请好友
    }

}
