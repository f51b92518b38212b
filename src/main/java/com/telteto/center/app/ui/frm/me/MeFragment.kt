/*
 * Shows the account page: the signed-in user's name, id and avatar, a horizontal row of recently
 * played games, task money and score, a download count and an update marker, and rows that open
 * settings, feedback, rating, downloads and the earn-money screen. The fragment is the view side
 * of a presenter contract. loadData creates the presenter, which registers itself through
 * setPresenter, and the presenter then pushes data in through setRecently, setTaskInfo,
 * setTaskIsLimited, setDownloadNum and the other MeView callbacks. Views are bound in onCreateView
 * before onActivityCreated attaches listeners and starts the presenter, so the views exist before
 * the presenter is created.
 */
package com.telteto.center.app.ui.frm.me

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.belsanex.ad.AdManager
import com.belsanex.analytics.EventReporter
import com.belsanex.analytics.LoginEvents
import com.belsanex.analytics.SettingEvents
import com.belsanex.base.ImageLoader
import com.belsanex.base.RunTime
import com.belsanex.base.device.DeviceUtil
import com.belsanex.base.ui.BaseFragment
import com.belsanex.base.util.ClickGuard
import com.belsanex.base.util.Logger
import com.belsanex.base.util.PackageUtil
import com.belsanex.base.util.ViewUtil
import com.belsanex.base.widget.RateUsDialog
import com.belsanex.base.widget.WrapContentLinearLayoutManager
import com.belsanex.login.UserManager
import com.belsanex.network.constant.NetworkConstants
import com.belsanex.task.TaskManager
import com.ixnobex.feature.feedback.launcher.FeedbackLauncher
import com.telteto.center.app.AppNavigator
import com.telteto.center.app.R
import com.telteto.center.app.adapter.recently.RecentlyGamesAdapter
import com.telteto.center.app.logic.recently.RecentlyForMainLogic
import com.telteto.center.app.model.GameItem
import com.telteto.center.app.ui.center.GameCenterActivity
import com.telteto.center.app.ui.list.ListActivity
import com.telteto.center.app.ui.profile.ProfileActivity
import com.telteto.center.app.ui.setting.SettingActivity

/**
 * One object has three roles: the fragment, the single click listener for every tappable row
 * (onClick dispatches on the view id), and the MeView that the presenter drives.
 */
class MeFragment : BaseFragment(), View.OnClickListener, MeContract.MeView {

    /**
     * Null until the presenter built in loadData calls setPresenter; every use goes through ?. so
     * calls made before then are skipped.
     */
    private var mPresenter: MeContract.MePresenter? = null
    /**
     * Built lazily by setRecently on the first non-empty list and reset to null when a later list
     * is empty, so the next non-empty list builds a fresh adapter and layout manager.
     */
    private var mAdapter: RecentlyGamesAdapter? = null

    private lateinit var mImAvatar: ImageView
    private lateinit var mTxName: TextView
    private lateinit var mInfoLl: LinearLayout
    private lateinit var mRecentlyList: RecyclerView
    private lateinit var mRecentlyLv: LinearLayout
    private lateinit var mRecentlyTx: TextView
    private lateinit var mRvMore: RelativeLayout
    private lateinit var mBindPhoneTv: TextView
    private lateinit var mSettingRv: RelativeLayout
    private lateinit var mDownloadRv: RelativeLayout
    private lateinit var mUpdateAppRv: RelativeLayout
    private lateinit var mUpdateRedPoint: TextView
    private lateinit var mDownloadNumTv: TextView
    private lateinit var mCheckInTv: Button
    /**
     * isLogin and isPhoneBind cache what setUserInfo last read; onClick and getUserIsPhoneBind use
     * these cached values, so they are only as fresh as the last setUserInfo call.
     */
    private var isLogin: Boolean = false
    private var isPhoneBind: Boolean = false
    private lateinit var mTxId: TextView
    private lateinit var mMoneyTv: TextView
    private lateinit var mGCoinTv: TextView
    private lateinit var mCenterMeLogin: TextView
    private lateinit var mTopView: View
    private lateinit var mCenterTopLl: RelativeLayout
    private lateinit var mIvIcon: ImageView
    private lateinit var mFeedbackLayout: View
    private lateinit var mUserTaskInfoRl: View
    private lateinit var mAdLayout: FrameLayout
    private lateinit var mRateUsLayout: View


    override fun getPresenter(): MeContract.MePresenter? {
        return mPresenter
    }

    /**
     * Runs after onCreateView, so initView has bound the lateinit views before listeners are
     * attached and the presenter starts loading; setUserInfo runs last and fills the header from
     * the current user.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initListener()
        loadData()
        setUserInfo()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        val rootView = inflater.inflate(R.layout.fragment_me, container, false)
        initView(rootView)
        setViewForGp()
        return rootView
    }

    /**
     * Each header field falls back to an empty string when logged out or when the current user is
     * null, so values from an earlier account are cleared rather than left on screen.
     */
    override fun setUserInfo() {
        val userItem = UserManager.getInstance().currentUser
        isLogin = UserManager.getInstance().isLoggedIn
        val nickName = if (isLogin && userItem != null) userItem.nickname else ""
        if (!TextUtils.isEmpty(nickName)) {
            mTxName.text = nickName
        } else {
            mTxName.text = ""
        }

        // Example: a logged-in user with userId 1024 gets the label "id: 1024"; otherwise the
        // label is blank.
        val message = if (isLogin && userItem != null) userItem.userId.toString() else ""
        if (!TextUtils.isEmpty(message)) {
            mTxId.text = "id: $message"
        } else {
            mTxId.text = ""
        }

        val avatar = if (isLogin && userItem != null) userItem.avatarUrl else ""
        ImageLoader.loadCircleImage(activity, avatar, mImAvatar)
        // Read from the user object alone, independent of isLogin, so it can be true while logged
        // out; the logged-out branch below hides the bind row anyway.
        isPhoneBind = userItem != null && userItem.isPhoneBound
        Logger.d("MeFrm", "is phone bind: $isPhoneBind, is login: $isLogin")
        // Three layouts: logged out shows only the login prompt; logged in without a phone shows
        // the info block and the bind row with reward text; logged in with a phone keeps the info
        // block and hides the bind row.
        if (!isLogin) {
            mBindPhoneTv.setText(R.string.bind_phone)
            mInfoLl.visibility = View.GONE
            mCenterMeLogin.visibility = View.VISIBLE
            mBindPhoneTv.visibility = View.GONE
        } else {
            if (isPhoneBind) {
                movePosAfterBind()
            } else {
                mBindPhoneTv.setText(R.string.Reward)
                movePosAfterLogin()
            }

            mInfoLl.visibility = View.VISIBLE
            mCenterMeLogin.visibility = View.GONE
        }

    }

    /**
     * Uses INVISIBLE rather than GONE, so the row keeps its place in the layout; the early return
     * skips setting a state that is already in place.
     */
    private fun movePosAfterBind() {
        if (mBindPhoneTv.visibility == View.INVISIBLE) {
            return
        }
        mBindPhoneTv.visibility = View.INVISIBLE
    }

    private fun movePosAfterLogin() {
        mBindPhoneTv.visibility = View.VISIBLE
    }


    override fun setPresenter(mPresenter: MeContract.MePresenter?) {
        this.mPresenter = mPresenter
    }

    /**
     * Called when a transaction shows or hides the fragment, not on its first display; becoming
     * visible again asks the presenter to refresh.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)

        if (!hidden) {
            mPresenter?.refresh()
        }
    }

    /**
     * Two paths: once an adapter exists, only visibility and its list are updated; otherwise the
     * first non-empty list builds the adapter, a horizontal layout manager and the section title
     * and icon. A null or empty list hides both the list and its header section.
     */
    override fun setRecently(recentlyItems: List<GameItem>?) {
        if (mAdapter != null) {
            if (recentlyItems.isNullOrEmpty()) {
                mAdapter = null
                mRecentlyList.visibility = View.GONE
                mRecentlyLv.visibility = View.GONE
            } else {
                mRecentlyList.visibility = View.VISIBLE
                mRecentlyLv.visibility = View.VISIBLE
                mAdapter!!.setList(recentlyItems)
            }
            return
        }

        if (recentlyItems.isNullOrEmpty()) {
            mRecentlyList.visibility = View.GONE
            mRecentlyLv.visibility = View.GONE
            return
        }

        // NetworkConstants.SOURCE is the same source value passed to the list screen and to the
        // more-click event in onClick.
        mAdapter = RecentlyGamesAdapter(activity, recentlyItems, "me_recently", NetworkConstants.SOURCE)

        val layoutManager = WrapContentLinearLayoutManager(activity)
        layoutManager.orientation = LinearLayoutManager.HORIZONTAL
        mRecentlyList.visibility = View.VISIBLE
        mRecentlyLv.visibility = View.VISIBLE
        mRecentlyList.setHasFixedSize(true)
        mRecentlyList.layoutManager = layoutManager
        mRecentlyList.adapter = mAdapter

        // Title and icon are set only when the adapter is first built, so lists that later take
        // the early-return path keep the first title and icon; a blank title falls back to
        // recently_played.
        var title = RecentlyForMainLogic.getInstance().getTitle();
        if (TextUtils.isEmpty(title)) {
            title = resources.getString(R.string.recently_played)
        }
        mRecentlyTx.setText(title)
        val iconUrl = RecentlyForMainLogic.getInstance().getIconUrl();
        if (!iconUrl.isNullOrEmpty()) {
            mIvIcon.visibility = View.VISIBLE
            ImageLoader.loadImageNoSize(mIvIcon.context, RecentlyForMainLogic.getInstance().iconUrl, mIvIcon)
        } else {
            mIvIcon.visibility = View.GONE
        }
    }

    /**
     * Returns the flag as of the last setUserInfo call, and false before it has run.
     */
    fun getUserIsPhoneBind(): Boolean {
        return isPhoneBind
    }

    override fun onClick(v: View) {
        // Rapid repeated taps are dropped here, before any branch, so this one guard covers every
        // row.
        if (ClickGuard.isFastClick()) {
            return
        }

        when (v.id) {
            R.id.center_me_feedback -> {
                // activity is null while the fragment is detached, so in that state the feedback
                // and rate-us taps do nothing.
                activity?.let {
                    SettingEvents.reportFeedbackBtn()
                    FeedbackLauncher.launch(it, "from")
                }
            }

            R.id.center_me_rate_us -> {
                activity?.let {
                    RateUsDialog(it).show()
                    EventReporter.reportRateUsShow("3")
                }
            }
            // Avatar, name and the login prompt share one branch: logged in opens the profile,
            // logged out asks the presenter to start login.
            R.id.center_me_avatar, R.id.center_me_name, R.id.center_me_login -> if (isLogin) {
                ProfileActivity.launch(activity, "me_profile")
                EventReporter.reportAvatarBtn("me")
            } else {
                mPresenter?.onLoginClick()
                EventReporter.reportLoginBtn("me")
            }
            // Each branch reports a different event: the login click with "me" and the bind click
            // with "person".
            R.id.center_me_bind_phone -> if (!isLogin) {
                // 未登录则先登录
                mPresenter?.onLoginClick()
                EventReporter.reportLoginBtn("me")
            } else {
                mPresenter?.onBindPhoneClick()
                LoginEvents.reportBindPhoneClick("person")
            }
            // The more row opens the list screen with id -1 and the module from the recently
            // logic; the title falls back the same way as in setRecently, and the more-click event
            // is reported only when a module exists.
            R.id.recently_game_rv -> {
                val module = RecentlyForMainLogic.getInstance().moduleList
                val title = RecentlyForMainLogic.getInstance().getTitle()
                val titleResult = if (TextUtils.isEmpty(title)) {
                    resources.getString(R.string.recently_played)
                } else {
                    title
                }
                ListActivity.launch(activity, -1, titleResult, module, "me_recently_list", NetworkConstants.SOURCE)
                if (module != null) {
                    EventReporter.reportMoreBtnClick(module.moduleId.toString(), module.title, module.count.toString(),
                            "me_recently", NetworkConstants.SOURCE)
                }
            }
            R.id.center_me_setting -> SettingActivity.launch(activity)
            R.id.center_me_download -> AppNavigator.launchDownloadManager(activity, "me_download")
            R.id.center_me_update_app -> mPresenter?.onUpdateClick()
            // The check-in button and the task info row switch tabs only when the host is
            // GameCenterActivity, passing -1; under any other host the tap is ignored.
            R.id.center_me_check_in, R.id.center_me_user_task_info_rl -> {
                val activity = activity ?: return
                if (activity is GameCenterActivity) {
                    activity.changeToEarnMoney(-1)
                }
            }
            else -> {
            }
        }
    }

    /**
     * Besides binding views, starts the banner ad in ad_layout and shows the rate-us row only when
     * RunTime.isBuildGp is true and RunTime.isProGp() is false; otherwise the row keeps the
     * visibility set in the layout.
     */
    private fun initView(v: View) {
        mImAvatar = v.findViewById(R.id.center_me_avatar)
        mTxName = v.findViewById(R.id.center_me_name)
        mTxId = v.findViewById(R.id.center_me_id)
        mInfoLl = v.findViewById(R.id.center_me_info)
        mRecentlyList = v.findViewById(R.id.recently_game_list)
        mRvMore = v.findViewById(R.id.recently_game_rv)
        ViewUtil.applyRipple(mRvMore)
        mBindPhoneTv = v.findViewById(R.id.center_me_bind_phone)
        mRecentlyLv = v.findViewById(R.id.center_recently_root)
        mRecentlyTx = v.findViewById(R.id.recently_game_title)
        mSettingRv = v.findViewById(R.id.center_me_setting)
        mDownloadRv = v.findViewById(R.id.center_me_download)
        mUpdateAppRv = v.findViewById(R.id.center_me_update_app)
        mUpdateRedPoint = v.findViewById(R.id.center_me_update_red_point)
        mDownloadNumTv = v.findViewById(R.id.center_me_download_num_tv)
        mTopView = v.findViewById(R.id.center_me_top_view)
        mCheckInTv = v.findViewById(R.id.center_me_check_in)
        mMoneyTv = v.findViewById(R.id.center_me_money_tv)
        mGCoinTv = v.findViewById(R.id.center_me_g_coin_tv)
        mCenterMeLogin = v.findViewById(R.id.center_me_login)
        mUserTaskInfoRl = v.findViewById(R.id.center_me_user_task_info_rl)
        mCenterTopLl = v.findViewById(R.id.center_me_top_rl)
        mIvIcon = v.findViewById(R.id.recently_game_icon)
        mFeedbackLayout = v.findViewById(R.id.center_me_feedback);
        mAdLayout = v.findViewById(R.id.ad_layout)
        mRateUsLayout = v.findViewById(R.id.center_me_rate_us);

        AdManager.getInstance().showBanner(activity, "me_page_banner", mAdLayout)

        if (RunTime.isBuildGp && !RunTime.isProGp()) {
            mRateUsLayout.visibility = View.VISIBLE
        }
    }

    /**
     * When RunTime.isBuildGp is true, the download row is removed, so its branch in onClick cannot
     * be reached in that build.
     */
    private fun setViewForGp() {
        if (RunTime.isBuildGp) {
            mDownloadRv.visibility = View.GONE
        }
    }

    /**
     * Must run after initView; each view registered here routes to onClick, where recently_game_rv
     * is the id of mRvMore.
     */
    private fun initListener() {
        mImAvatar.setOnClickListener(this)
        mTxName.setOnClickListener(this)
        mRvMore.setOnClickListener(this)
        mBindPhoneTv.setOnClickListener(this)
        mSettingRv.setOnClickListener(this)
        mDownloadRv.setOnClickListener(this)
        mUpdateAppRv.setOnClickListener(this)
        mCheckInTv.setOnClickListener(this)
        mCenterMeLogin.setOnClickListener(this)
        mFeedbackLayout.setOnClickListener(this)
        mUserTaskInfoRl.setOnClickListener(this)
        mRateUsLayout.setOnClickListener(this)
    }

    /**
     * The presenter is created only once and reused on later calls; load then asks it to fetch the
     * data it delivers through the MeView callbacks.
     */
    private fun loadData() {
        if (mPresenter == null) {
            // The presenter registers itself through setPresenter
            MePresenter(requireActivity(), this)
        }
        mPresenter?.load()
    }

    override fun onDestroy() {
        // The presenter is released before the superclass teardown runs.
        mPresenter?.release()
        super.onDestroy()
    }

    /**
     * A call makes the count visible again after hideDownloadNum, which uses INVISIBLE so the
     * row's layout does not shift.
     */
    override fun setDownloadNum(num: String?) {
        mDownloadNumTv.visibility = View.VISIBLE
        mDownloadNumTv.text = num
    }

    override fun hideDownloadNum() {
        mDownloadNumTv.visibility = View.INVISIBLE
    }

    /**
     * The task info row shows only when tasks are enabled, the account is not limited and the
     * current user has a non-empty id.
     */
    private fun adaptTopPic(isLimited: Boolean) {
        val enable = TaskManager.getInstance().isTaskEnabled
        val userItem = UserManager.getInstance().currentUser
        val userId = userItem?.userId

        if (enable && !isLimited && !userId.isNullOrEmpty()) {
            mUserTaskInfoRl.visibility = View.VISIBLE
        } else {
            mUserTaskInfoRl.visibility = View.GONE
        }

        // Only on tablets is the top spacer's height set to the status bar height.
        if (DeviceUtil.isTablet()) {
            mTopView.layoutParams.height = PackageUtil.getStatusBarHeight(activity)
        }
    }

    override fun showUpdateRedPoint() {
        mUpdateRedPoint.visibility = View.VISIBLE
    }

    override fun setTaskInfo(money: String?, score: Long) {
        // money is formatted into the money_amount string resource; when the fragment is detached,
        // activity is null and the text is set to null. A score of 1500 shows as "1500".
        mMoneyTv.text = activity?.getString(R.string.money_amount, money)
        mGCoinTv.text = score.toString()
    }

    /**
     * The only caller of adaptTopPic, so the task row and the tablet spacer are updated each time
     * the presenter reports the limited state.
     */
    override fun setTaskIsLimited(isLimited: Boolean) {
        adaptTopPic(isLimited)
    }

}
