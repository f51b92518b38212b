/*
 * Runs the invite-friends screen: the layout's real content sits behind a ViewStub that is
 * inflated the first time the fragment becomes visible, after which views, click listeners and a
 * presenter are set up in that order. The presenter is created with this fragment as its
 * InviteContract.InviteView, and the view overrides fill in the rules block, invite code, ranking
 * list, earnings, invite image and refresh prompt. The radio group switches the ranking between
 * daily, weekly and monthly. The invite button starts a share whose outcome arrives in
 * onActivityResult under REQ_SHARE; a cancel opens a dialog that can retry the share. A marquee
 * follows the pause and resume lifecycle, and the invite image's background rotates until the
 * fragment is destroyed.
 */
package com.belsanex.task.ui.frm.invite

import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.ScrollView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.belsanex.analytics.AnalyticsClient
import com.belsanex.analytics.EventReporter
import com.belsanex.analytics.report.LogHelper
import com.belsanex.base.ImageLoader
import com.belsanex.base.logic.ShareCallback
import com.belsanex.base.logic.ShareHelper
import com.belsanex.base.ui.BaseFragment
import com.belsanex.base.util.ClickGuard
import com.belsanex.base.util.Logger
import com.belsanex.base.util.PackageUtil
import com.belsanex.base.util.ShareTrackHelper
import com.belsanex.base.util.ToastUtil
import com.belsanex.base.ui.dialog.LoadingDialog
import com.belsanex.task.R
import com.belsanex.task.TaskManager
import com.belsanex.task.adapter.invite.rangking.RankingListAdapter
import com.belsanex.task.logic.MarqueeLogic
import com.belsanex.task.logic.TaskClickHandler
import com.belsanex.task.logic.invite.InviteLogic
import com.belsanex.task.model.InviteRankingItem
import com.belsanex.task.model.InviteSimpleRulesConfig
import com.belsanex.task.ui.guide.GuideActivity
import com.belsanex.task.ui.invite.history.InviteHistoryActivity
import com.belsanex.task.widget.StopScrollLayoutManager
import com.belsanex.task.widget.VerticalMarqueeLayout
import com.ixnobex.library.base.util.ScreenUtil
import com.tencent.bugly.crashreport.CrashReport
import java.lang.ref.WeakReference

class InviteFriendsFrm : BaseFragment() , View.OnClickListener, RadioGroup.OnCheckedChangeListener, InviteContract.InviteView {

    /**
     * initPresenter creates a presenter only when this is null, so one supplied earlier through
     * setPresenter is kept and used for the first load.
     */
    private var mPresenter: InviteContract.InvitePresenter? = null
    /**
     * These lateinit views are assigned only in initView, which runs from onLazyLoad. Any member
     * that reads them before then, such as getRankType or show/hideTapRefreshLl, throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mRanklingRecyclerView: RecyclerView
    private lateinit var mRadioGroup: RadioGroup
    private lateinit var mRulesView: View
    private lateinit var mAddTv: TextView
    private lateinit var mInvitePicIv: ImageView
    private lateinit var mTapRefreshLl: LinearLayout

    /**
     * Keeps the running rotation so startInvitePicAnim can skip starting a second one and
     * onDestroy can cancel it.
     */
    private var mInvitePicAnim: ObjectAnimator? = null

    private lateinit var mRootScrollView: ScrollView

    private var mAdapter: RankingListAdapter? = null

    private var mInviteFriendsNumTv: TextView? = null
    private var mMoneyEarnedNumTv: TextView? = null

    private var mRulesDialog: RulesDialog? = null
    /**
     * Set just before the stub is inflated, so a later visibility change never inflates the
     * ViewStub a second time.
     */
    private var isLazyLoaded:Boolean = false

    private var mMarqueeLogic: MarqueeLogic? = null

    private var mInviteFriendsLayout:View? = null
    private var mInvitePicBgIv:ImageView? = null
    private var mUserInfoLayout:View? = null

    companion object {
        private val TAG = Logger.LogTag("InviteFriendsF")

        /**
         * Ranking type codes sent to the presenter. getRankType and onCheckedChanged map the three
         * radio button ids onto them.
         */
        const val RANKING_TYPE_DAILY = 1
        const val RANKING_TYPE_WEEKLY = 2
        const val RANKING_TYPE_MONTHLY = 3


        /**
         * Request code handed to ShareCallback together with this fragment. onActivityResult
         * matches the same value.
         */
        private const val REQ_SHARE = 256
    }

    /**
     * Inflates only the outer shell. The views used by initView are inflated later from
     * view_stub_invite_friends.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.frm_invite_friends_layout_new, container, false)
        return view
    }
    /**
     * The first load passes false. The tap-to-refresh click passes true.
     */
    private fun initPresenter() {
        if (mPresenter == null) {
            mPresenter = InviteFriendsPresenter(activity, this)
        }

        mPresenter?.loadRankingList(false)
    }

    /**
     * This is the only caller of onLazyLoad in this file. If the hint arrives before the view
     * exists, onLazyLoad leaves isLazyLoaded false, so a later visible hint tries again.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) {
            onLazyLoad()
        }
    }

    /**
     * When no button is checked, checkedRadioButtonId is -1. That case, and any other unknown id,
     * falls back to daily.
     */
    override fun getRankType(): Int {
        val check = mRadioGroup.checkedRadioButtonId
        return when (check) {
            R.id.daily_rb -> { RANKING_TYPE_DAILY }
            R.id.weekly_rb -> { RANKING_TYPE_WEEKLY }
            R.id.monthly_rb -> { RANKING_TYPE_MONTHLY }
            else -> { RANKING_TYPE_DAILY }
        }
    }

    /**
     * The block stays shown only for a non-null, enabled config with exactly three rules. Title
     * and content are written before the list is checked, so a two-rule list still sets them, then
     * the final check hides the container. Rules map by position: index 0 to step 1, index 1 to
     * step 2, index 2 to step 3.
     */
    override fun setInviteSimpleRules(rulesConfig: InviteSimpleRulesConfig?) {
        var visible = false
        if (null == rulesConfig || !rulesConfig.isEnable()) {
            visible = false
        } else {
            requireView().findViewById<ConstraintLayout>(R.id.simple_rules_cl)?.visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.rule_title_tv)?.text = rulesConfig.title
            requireView().findViewById<TextView>(R.id.rule_desc_tv)?.text = rulesConfig.content
            val rulesList = rulesConfig.rulesList
            if (null == rulesList || rulesList.isEmpty()) {
                visible = false
            } else {
                if (rulesList.size != 3) {
                    visible = false
                } else {
                    val rule1 = rulesList[0]
                    requireView().findViewById<TextView>(R.id.step_1_title_tv)?.text = rule1?.title
                    requireView().findViewById<TextView>(R.id.step_1_desc_tv)?.text = rule1?.content
                    requireView().findViewById<TextView>(R.id.invite_day_reward1)?.text = rule1?.reward

                    val rule2 = rulesList[1]
                    requireView().findViewById<TextView>(R.id.step_2_title_tv)?.text = rule2?.title
                    requireView().findViewById<TextView>(R.id.step_2_desc_tv)?.text = rule2?.content
                    requireView().findViewById<TextView>(R.id.invite_day_reward2).text = rule2?.reward

                    val rule3 = rulesList[2]
                    requireView().findViewById<TextView>(R.id.step_3_title_tv)?.text = rule3?.title
                    requireView().findViewById<TextView>(R.id.step_3_desc_tv)?.text = rule3?.content
                    requireView().findViewById<TextView>(R.id.invite_day_reward3).text = rule3?.reward
                    visible = true
                }
            }
        }

        if (!visible) {
            requireView().findViewById<ConstraintLayout>(R.id.simple_rules_cl)?.visibility = View.GONE
        }
    }

    /**
     * The copy action in onClick reads this TextView back.
     */
    override fun setInviteCode(code: String?) {
        requireView().findViewById<TextView>(R.id.invite_code_tv)?.text = code
    }

    /**
     * Order matters here. The stub must be inflated before initView can find ids inside it.
     * initView must run before initListener, which attaches listeners to the lateinit views.
     * initPresenter runs last so its load finds the views ready. Any Throwable is sent to the
     * crash reporter and logged instead of crashing the fragment.
     */
    private fun onLazyLoad() {
        if (isLazyLoaded) {
            return
        }
        try {
            val view = view
            if (view != null) {
                isLazyLoaded = true

                val viewStub = view.findViewById<ViewStub>(R.id.view_stub_invite_friends)
                viewStub.inflate()

                initView(view)
                initListener()
                initPresenter()
            }
        } catch (e: Throwable) {
            CrashReport.postCatchedException(e)
            Logger.printStackTrace(e)
        }
    }
    /**
     * Every click source routes to onClick, which tells them apart by view id.
     */
    private fun initListener() {
        mRadioGroup.setOnCheckedChangeListener(this)
        mRulesView.setOnClickListener(this)
        mAddTv.setOnClickListener(this)
        mInviteFriendsLayout?.setOnClickListener(this)
        mTapRefreshLl.setOnClickListener(this)

        mUserInfoLayout?.setOnClickListener(this)

        requireView().findViewById<TextView>(R.id.invite_code_title).setOnClickListener(this)
    }

    /**
     * The adapter starts with null data and is filled by setInviteFriendsList. The marquee is
     * built with the "invite" key on the marquee_layout view.
     */
    private fun initView(view: View) {
        mRanklingRecyclerView = view.findViewById(R.id.recycler_view)
        mRadioGroup = view.findViewById(R.id.ranking_type_group)
        mRulesView = view.findViewById(R.id.rules_layout)

        mAddTv = view.findViewById(R.id.add_tv)
        mInvitePicIv = view.findViewById(R.id.invite_pic_iv)
        mRootScrollView = view.findViewById(R.id.invite_friend_root_scroll_view)

        mTapRefreshLl = view.findViewById(R.id.tap_to_refresh_ll)

        mInviteFriendsNumTv = view.findViewById(R.id.invite_friends_num_tv)
        mMoneyEarnedNumTv = view.findViewById(R.id.money_earned_num_tv)

        mInviteFriendsLayout = view.findViewById(R.id.invite_friends_ll)

        mUserInfoLayout = view.findViewById(R.id.user_info_ll)
        mInvitePicBgIv = view.findViewById(R.id.invite_friends_bg_back_iv)

        val context = view.context
        mRanklingRecyclerView.layoutManager = StopScrollLayoutManager(context)

        val marqueeLayout = view.findViewById<VerticalMarqueeLayout>(R.id.marquee_layout)
        mMarqueeLogic = MarqueeLogic(activity, marqueeLayout, "invite")

        mAdapter = RankingListAdapter(this.context!!, null)

        mRanklingRecyclerView.adapter = mAdapter

        // hide the radio buttons' default check marks
        val emptyDrawable = BitmapDrawable(null, "")
        // One empty drawable instance is shared by all three buttons.
        view.findViewById<RadioButton>(R.id.daily_rb).setButtonDrawable(emptyDrawable)
        view.findViewById<RadioButton>(R.id.weekly_rb).setButtonDrawable(emptyDrawable)
        view.findViewById<RadioButton>(R.id.monthly_rb).setButtonDrawable(emptyDrawable)

        view.findViewById<ImageView>(R.id.avatar_iv)?.visibility = View.VISIBLE
    }

    /**
     * Returns without touching the adapter once the fragment is detached. onCheckedChanged calls
     * this with nulls before it asks the presenter for the new ranking type.
     */
    override fun setInviteFriendsList(list: List<InviteRankingItem>?, userInfo: InviteRankingItem?) {
        if (context == null) {
            return
        }
        mAdapter?.setData(list)
    }

    /**
     * Both counters fall back to zero when info is null, count is -1, or amount is not above
     * 0.00001 (NaN also fails that test). For example, count 3 with amount 0f shows "0" friends,
     * not "3". Count 3 with amount 1.5f shows "3" and the formatted money value.
     */
    override fun setInviteInfo(info: InviteLogic.InviteInfo?) {
        if (null == info || info.count == -1 || !(info.amount > 0.00001f)) {
            mInviteFriendsNumTv?.text = "0"
            mMoneyEarnedNumTv?.text = getString(R.string.invite_friends_money_value, "0")
        } else {
            mInviteFriendsNumTv?.text = "${info.count}"
            mMoneyEarnedNumTv?.text = getString(R.string.invite_friends_money_value, PackageUtil.formatMoney(info.amount.toString()))
        }
    }

    /**
     * Both listener callbacks return false, so Glide still puts the resource into mInvitePicIv
     * itself. onResourceReady also resizes the view and its background first.
     */
    override fun setInviteImage(imageUri: String?) {
        ImageLoader.loadImageWithListener(activity, imageUri, mInvitePicIv,  object : RequestListener<Drawable> {
            override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
                return false
            }

            override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                setInvitePicIv(resource)
                return false
            }

        })

    }

    /**
     * Sizes the image to the screen width and keeps the aspect ratio: height = width / w * h. For
     * example, screen 1080 with a 540x300 image gives 1080x600. Its return value is ignored by the
     * caller.
     */
    private fun setInvitePicIv(resource: Drawable?): Boolean {
        val width = ScreenUtil.getScreenWidth(activity)
        val w = resource?.intrinsicWidth
        val h = resource?.intrinsicHeight
        if (w == null || h == null) {
            mInvitePicIv.setImageDrawable(resource)
            return true
        } else {
            var llp = mInvitePicIv.layoutParams as ViewGroup.MarginLayoutParams
            llp!!.width = width
            llp.height = (width * 1.0 / w * h).toInt()
            mInvitePicIv.setImageDrawable(resource)

            setInvitePicBgIv(w, h)
            
            return false
        }
    }

    override fun getPresenter(): InviteContract.InvitePresenter? {
        return mPresenter
    }
    
    override fun setPresenter(presenter: InviteContract.InvitePresenter?) {
        mPresenter = presenter
    }

    /**
     * The list is cleared first so the previous type's ranking is not shown while the new one
     * loads. Each type also reports its own analytics label.
     */
    override fun onCheckedChanged(group: RadioGroup?, checkId: Int) {
        setInviteFriendsList(null, null)

        if (checkId == R.id.daily_rb) {
            mPresenter?.setRankType(RANKING_TYPE_DAILY)

            EventReporter.reportRankType("daily")
        } else if (checkId == R.id.weekly_rb) {
            mPresenter?.setRankType(RANKING_TYPE_WEEKLY)
            EventReporter.reportRankType("weekly")
        } else if (checkId == R.id.monthly_rb) {
            mPresenter?.setRankType(RANKING_TYPE_MONTHLY)
            EventReporter.reportRankType("monthly")
        }
    }

    /**
     * mMarqueeLogic exists only after the lazy load, hence the null-safe calls here and in
     * onResume.
     */
    override fun onPause() {
        super.onPause()
        mMarqueeLogic?.pause()
    }

    override fun onResume() {
        super.onResume()
        mMarqueeLogic?.resume()
    }

    /**
     * Releases the presenter and the marquee, cancels the infinite rotation, and dismisses an open
     * rules dialog before the fragment goes away.
     */
    override fun onDestroy() {
        mPresenter?.release()
        mMarqueeLogic?.release()
        mInvitePicAnim?.cancel()

        if (mRulesDialog != null && mRulesDialog!!.isShowing()) {
            mRulesDialog?.dismiss()
        }
        super.onDestroy()
    }

    override fun onClick(v: View?) {
        // Rapid repeated clicks are dropped for every id, not only the share button.
        if (ClickGuard.isFastClick()) {
            return
        }
        when (v?.id) {
            R.id.add_tv -> {
                if (activity == null) {
                    return
                }
                val guideActivity = activity as Activity?
                guideActivity?.startActivity(Intent(guideActivity, GuideActivity::class.java))
            }
            // The click is reported before the share starts, so it is counted even when
            // clickToInvite fails.
            R.id.invite_friends_ll -> {
                if (activity == null) {
                    return
                }
                EventReporter.reportClick("invitebtn")
                clickToInvite()

                LogHelper.reportInviteClick()
            }
            R.id.rules_layout -> {
                if (context == null) {
                    return
                }
                // A new dialog is built on each click. It is stored so onDestroy can dismiss it.
                mRulesDialog = RulesDialog(context!!)
                mRulesDialog?.show()
            }
            R.id.tap_to_refresh_ll -> {
                //click refresh
                mPresenter?.loadRankingList(true)
            }
            // Passes the strings currently displayed, such as "0" and the formatted money text,
            // and opens history only when both are non-empty.
            R.id.user_info_ll -> {//inviteHistory
                val historyContext = activity
                val friends = mInviteFriendsNumTv?.text?.toString()
                val earn = mMoneyEarnedNumTv?.text?.toString()
                if (!friends.isNullOrEmpty() && !earn.isNullOrEmpty()) {
                    val intent = Intent(historyContext, InviteHistoryActivity::class.java)
                    intent.putExtra("friends", friends)
                    intent.putExtra("earn", earn)
                    historyContext?.startActivity(intent)
                }
            }
            // Copies whatever setInviteCode last put in invite_code_tv. The success toast and the
            // tracking event fire regardless of that value.
            R.id.invite_code_title -> {
                val codeTv = view?.findViewById<TextView>(R.id.invite_code_tv)
                val code: String? = codeTv?.getText()?.toString()
                PackageUtil.copyToClipboard(code)
                ToastUtil.show(activity, R.string.copy_success)

                AnalyticsClient.instance.track("invite_code_copy_click")
            }
            else -> {
            }
        }
    }

    /**
     * Without share info, the user sees a retry toast and result 2 with "action_error" is
     * reported. Otherwise the share is tracked with pub, subpub and the user's task code, which
     * may be null. A missing context is logged and reported instead of being shared. The
     * non-cancelable loading dialog is stored on ShareHelper and shown before ShareHelper.share
     * runs.
     */
    private fun clickToInvite() {

        val shareInfo = InviteLogic.instance.getShareInfo()
        if (shareInfo != null) {
            val sharePub = shareInfo.share_pub
            val shareSubPub = shareInfo.share_subpub
            val taskInfo = TaskManager.instance.getUserTaskInfo()
            val code = taskInfo?.code

            val params = ShareTrackHelper.ShareParams(sharePub, shareSubPub, code)

            val extra = mapOf("type" to "invitebtn")
            val shareText = shareInfo.share_text
            val shareImage = shareInfo.share_image
            val context = context
            if (context == null) {
                Logger.log(ShareHelper.TAG, "context can not null")
                ShareHelper.reportShareError("gc_invite_friends", "context_error", extra)
                return
            }
            ShareHelper.loadingDialog = LoadingDialog(context)
            ShareHelper.loadingDialog?.cancelable = false
            ShareHelper.loadingDialog?.show()
            ShareHelper.share(context, shareText, shareImage, params, "gc_invite_friends", extra,
                    ShareCallback(WeakReference(this), REQ_SHARE, "gc_invite_friends", extra))
        } else {
            Logger.error(TAG, "share fail: info null")
            ToastUtil.show(activity, R.string.invite_fail_retry)

            EventReporter.reportResult(2, "action_error", "invitebtn")
        }
    }



    /**
     * Only REQ_SHARE is handled. RESULT_OK counts as success: toast, task handling, result 1 and a
     * success log. Any other result code, including a cancel, reports "share_cancel" and opens the
     * retry dialog.
     */
    override fun onActivityResult(requestCode:Int, resultCode: Int, data:Intent?) {

        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            REQ_SHARE -> {
                if (resultCode == android.app.Activity.RESULT_OK) {
                    //success
                    ToastUtil.show(activity, R.string.invite_success)

                    TaskClickHandler.instance.handle(false, "gc_daily_invite_friends")

                    EventReporter.reportResult(1, null, "invitebtn")

                    LogHelper.reportInviteSuccess()
                } else {
                    //fail
                    ToastUtil.show(activity, R.string.invite_fail_retry)

                    EventReporter.reportResult(2, "share_cancel", "invitebtn")

                    //show dialog
                    showInviteCancelDialog()
                }
            }
        }
    }

    /**
     * This method and hideTapRefreshLl swap the refresh prompt and the scroll content. Both use
     * lateinit views, so they need the lazy load to have run.
     */
    override fun showTapRefreshLl() {
        mTapRefreshLl.visibility = View.VISIBLE
        mRootScrollView.visibility = View.GONE
    }

    override fun hideTapRefreshLl() {
        mTapRefreshLl.visibility = View.GONE
        mRootScrollView.visibility = View.VISIBLE
    }

    /**
     * Does nothing when detached. The dialog's action reports "cancelbtn" and runs the whole share
     * flow again.
     */
    private fun showInviteCancelDialog() {
        activity?.let {
            InviteDialog(it, {
                EventReporter.reportClick("cancelbtn")
                clickToInvite()
            }).show()
        }
    }

    /**
     * The background is a square whose side is the image's intrinsic height plus 110dp, not its
     * scaled height. For example, h=300 at density 3 gives 300+330=630 px. It returns without
     * change if the layout params are not MarginLayoutParams.
     */
    private fun setInvitePicBgIv(w: Int?, h: Int?) {
        if (w != null && h != null) {
            val llp = mInvitePicBgIv?.layoutParams as? ViewGroup.MarginLayoutParams
                    ?: return

            llp.width = h + ScreenUtil.dpToPx(activity, 110f)
            llp.height = llp.width
            mInvitePicBgIv?.visibility = View.VISIBLE
            startInvitePicAnim()
        }
    }


    /**
     * Because apply is inline, each bare return exits the whole method. The rotation starts only
     * while the background is visible and no animator is already running, so repeated image loads
     * do not stack animators. One turn from 0 to 359 degrees takes 24 seconds, repeats forever at
     * a constant speed, and is cancelled in onDestroy.
     */
    @SuppressLint("ObjectAnimatorBinding")
    private fun startInvitePicAnim() {
        mInvitePicBgIv?.apply {
            if (visibility != View.VISIBLE) {
                return
            }
            if (mInvitePicAnim != null && mInvitePicAnim!!.isRunning) {
                return
            }

            mInvitePicAnim = ObjectAnimator.ofFloat(mInvitePicBgIv, "rotation", 0.0f, 359.0f)
            mInvitePicAnim?.duration = 24*1000
            mInvitePicAnim?.repeatCount = ObjectAnimator.INFINITE
            mInvitePicAnim?.interpolator = LinearInterpolator()
            mInvitePicAnim?.start()
        }

    }

}
