/*
 * Runs the recommend tab as a fragment-based view that a presenter fills. Widgets and listeners
 * are bound when the view is created. Once the activity exists, a presenter is created if none was
 * set and is asked to load. The presenter pushes data back through the view methods, which toggle
 * visibility and hand lists, installs and deletions to one list adapter built on the first
 * setAllInfo call. Scrolling drives status-bar colouring of the top bar, app-bar state events and
 * paging, and teardown detaches the presenter and releases the adapter.
 */
package com.telteto.center.app.ui.frm.recommend

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.belsanex.analytics.EventReporter
import com.belsanex.base.ImageLoader
import com.belsanex.base.ui.BaseFragment
import com.belsanex.base.util.RecyclerScrollUtil
import com.belsanex.base.widget.WrapContentLinearLayoutManager
import com.belsanex.base.AppAnalytics
import com.belsanex.login.GameUserMgr
import com.belsanex.login.model.GameCenterUser
import com.telteto.center.app.R
import com.telteto.center.app.adapter.center.CenterAdapter
import com.telteto.center.app.event.AppBarStateEvent
import com.telteto.center.app.model.GameItem
import com.telteto.center.app.model.ModuleList
import com.telteto.center.app.ui.profile.ProfileActivity
import com.telteto.center.app.util.StatusBarUtil
import org.greenrobot.eventbus.EventBus

class RecommendFrm : BaseFragment(), View.OnClickListener, RecommendContract.RecommendView {

    /**
     * Stays null until setAllInfo, so setRecentlyList, addAllGameList, onGameApkInstall and
     * onReceiveDelete do nothing before the first setAllInfo.
     */
    private var mCenterAdapter: CenterAdapter? = null
    /**
     * Can be injected through setPresenter before onActivityCreated; the null check there keeps an
     * injected presenter instead of replacing it.
     */
    private var mPresenter: RecommendContract.RecommendPresenter? = null

    private lateinit var mBtnLogin: ImageView
    private lateinit var mAvatar: ImageView
    private lateinit var mTopTitleIm: ImageView
    private lateinit var mRvTop: RelativeLayout
    private lateinit var mFantasyIm: ImageView
    private lateinit var mTapRefreshLl: LinearLayout
    private lateinit var mAllList: RecyclerView

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater.inflate(R.layout.recommend_frm, container, false)

    /**
     * initView must run first, because moveStatusBarHeight and initListener read the lateinit
     * views and would throw UninitializedPropertyAccessException before they are assigned.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView(view)
        moveStatusBarHeight(mRvTop)
        moveStatusBarHeight(mAllList)
        initListener()
    }

    /**
     * The presenter is created at most once per fragment instance, but loadData is called every
     * time this runs.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        if (mPresenter == null) {
            mPresenter = RecommendFrmPresenter(activity, this)
        }
        mPresenter?.loadData()
    }

    override
    fun onDestroy() {
        mPresenter?.detach()
        mCenterAdapter?.onDestroy()
        super.onDestroy()
    }


    /**
     * Sets the starting header: login button and logo visible, avatar and title hidden, and the
     * top bar hidden until showRvTop. setGameCenterUser later swaps the login button and avatar.
     */
    private fun initView(view: View) {
        mBtnLogin = view.findViewById(R.id.top_title_login)
        mBtnLogin.visibility = View.VISIBLE
        mAvatar = view.findViewById(R.id.top_title_avatar)
        mAvatar.visibility = View.GONE
        mTopTitleIm = view.findViewById(R.id.top_title_ic)
        mTopTitleIm.visibility = View.VISIBLE

        val title = view.findViewById<TextView>(R.id.tv_center_title)
        title.visibility = View.GONE

        mRvTop = view.findViewById(R.id.center_top_rv)
        mRvTop.visibility = View.GONE

        mFantasyIm = view.findViewById(R.id.fantasy_im)
        mTapRefreshLl = view.findViewById(R.id.tap_to_refresh_ll)
        mAllList = view.findViewById(R.id.recommend_all_list)

        val layoutManager = WrapContentLinearLayoutManager(activity)
        mAllList.layoutManager = layoutManager
    }

    private fun initListener() {
        mFantasyIm.setOnClickListener(this)
        mTapRefreshLl.setOnClickListener(this)
        mBtnLogin.setOnClickListener(this)
        mAvatar.setOnClickListener(this)
        mTopTitleIm.setOnClickListener(this)
        // Clearing first ensures exactly these two listeners are attached, even if initListener
        // runs again on the same list.
        mAllList.clearOnScrollListeners()
        mAllList.addOnScrollListener(mOnScrollListener)
        mAllList.addOnScrollListener(mScrollLoadMore)
    }

    override
    fun onClick(v: View?) {
        when (v?.id) {
            R.id.fantasy_im -> {
                mPresenter?.onFantasyClick()
                EventReporter.reportRecommendClick()
            }
            R.id.tap_to_refresh_ll -> mPresenter?.onRefreshClick()
            R.id.top_title_login -> {
                mPresenter?.onLoginClick()
                EventReporter.reportLoginBtn("recommend")
            }
            R.id.top_title_avatar -> {
                ProfileActivity.launch(activity, "recommend_avatar")
                EventReporter.reportAvatarBtn("recommend")
            }
            // Tapping the title logo jumps straight back to the first item, without animation.
            R.id.top_title_ic -> mAllList.scrollToPosition(0)
        }
    }

    override
    fun setPresenter(presenter: RecommendContract.RecommendPresenter?) {
        mPresenter = presenter
    }

    override
    fun getPresenter(): RecommendContract.RecommendPresenter? {
        return mPresenter
    }

    override fun hideRecyclerView() {
        mAllList.visibility = View.GONE
    }

    override fun hideBigDisplay() {
        mFantasyIm.visibility = View.GONE
    }

    override fun setImg(imgUrl: String?) {
        mFantasyIm.visibility = View.VISIBLE
        ImageLoader.loadPlainImage(activity, imgUrl, mFantasyIm)
    }

    override fun showRvTop() {
        mRvTop.visibility = View.VISIBLE
    }

    override fun hideRvTop() {
        mRvTop.visibility = View.GONE
    }

    /**
     * The visibility guards make repeated calls no-ops. Showing the refresh prompt makes the
     * fantasy image INVISIBLE, so it keeps its space. Hiding the prompt sets the image VISIBLE
     * again, even if hideBigDisplay had made it GONE.
     */
    override fun showTapRefreshLv() {
        if (mTapRefreshLl.visibility != View.VISIBLE) {
            mTapRefreshLl.visibility = View.VISIBLE
            mFantasyIm.visibility = View.INVISIBLE
        }
    }

    override fun hideTapRefreshLv() {
        if (mTapRefreshLl.visibility != View.GONE) {
            mTapRefreshLl.visibility = View.GONE
            mFantasyIm.visibility = View.VISIBLE
        }
    }

    /**
     * Only the first call's topList, allGamesClassify and count reach the adapter. Later calls
     * reattach the existing adapter and ignore their arguments.
     */
    override fun setAllInfo(topList: List<ModuleList>?, allGamesClassify: ModuleList?, count: Int) {
        if (mCenterAdapter == null) {
            mCenterAdapter = CenterAdapter(activity, topList, allGamesClassify, count, "5")
        }
        mAllList.visibility = View.VISIBLE
        mAllList.adapter = mCenterAdapter
    }

    override fun setRecentlyList(recentlyList: List<GameItem>?) {
        mCenterAdapter?.updateRecentlyList(recentlyList)
    }

    override fun addAllGameList(allGameList: List<GameItem>?) {
        mCenterAdapter?.addAllGameList(allGameList)
    }

    override fun onGameApkInstall(pkg: String?) {
        mCenterAdapter?.setGameApkInstall(pkg)
    }


    override fun onReceiveDelete(sourceId: String?) {
        mCenterAdapter?.onDownloadDel(sourceId)
    }

    /**
     * A null user shows the login button and hides the avatar. Otherwise the two are swapped and
     * the avatar URL is loaded as a circle.
     */
    override fun setGameCenterUser(user: GameCenterUser?) {
        if (user == null) {
            mBtnLogin.visibility = View.VISIBLE
            mAvatar.visibility = View.GONE
        } else {
            mBtnLogin.visibility = View.GONE
            mAvatar.visibility = View.VISIBLE
            ImageLoader.loadCircleImage(activity, user.avatarUrl, mAvatar)
        }

        setLoginIcon()

    }

    /**
     * Returns without touching the icon when GameUserMgr reports a login, regardless of the user
     * passed to setGameCenterUser. Otherwise it picks the pink or default login icon by theme.
     */
    private fun setLoginIcon() {
        val userManager = GameUserMgr.getInstance()
        if (userManager.isLoggedIn) {
            return
        }

        if (AppAnalytics.isPinkTheme()) {
            mBtnLogin.setImageResource(R.mipmap.icon_pink_login)
        } else {
            mBtnLogin.setImageResource(R.mipmap.icon_login)
        }

    }

    /**
     * Set to false on the first downward scroll, so the first-scroll event is reported once per
     * fragment instance.
     */
    private var isFirstScroll = true

    private val mOnScrollListener = object : RecyclerView.OnScrollListener() {
        override
        fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)
            // Returns early only when no layout manager is attached.
            val layoutManager = recyclerView.layoutManager as LinearLayoutManager? ?: return
            val findFirstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition()

            // Example: scrolling down by dy=12 with position 3 first visible gives the black
            // status bar. Any upward scroll, or position 0 still first, gives the white one. A
            // position of -1, meaning no visible item, also counts as non-zero.
            if (dy >= 0 && findFirstVisibleItemPosition != 0) {
                StatusBarUtil.setBlackStatusBar(mRvTop, mStatusBarHeight)
            } else {
                StatusBarUtil.setWhiteStatusBar(mRvTop)
            }

            if (isFirstScroll && dy > 0) {
                isFirstScroll = false
                EventReporter.reportFirstScroll("5")
            }
        }

        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            super.onScrollStateChanged(recyclerView, newState)
            // Dragging posts false and settling to idle posts true. SETTLING posts nothing, so the
            // false state holds until a fling ends.
            if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                EventBus.getDefault().post(AppBarStateEvent(false))
            } else if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                EventBus.getDefault().post(AppBarStateEvent(true))
            }
        }
    }


    /**
     * Once hasMore returns false, this listener removes itself, so no further load-more calls
     * reach the presenter unless initListener attaches it again.
     */
    private val mScrollLoadMore = object : RecyclerScrollUtil() {
        override fun onLoadMore() {
            // With no presenter, nothing happens and the listener stays attached.
            val presenter = mPresenter ?: return
            if (presenter.hasMore()) {
                mPresenter?.loadMore()
            } else {
                mAllList.removeOnScrollListener(this)
            }
        }
    }

}
