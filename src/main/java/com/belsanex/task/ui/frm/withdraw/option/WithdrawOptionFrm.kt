/*
 * Shows the withdraw amount choices and forwards the user's pick to a presenter, acting as the
 * View side of WithdrawOptionContract. Android calls onViewCreated before onActivityCreated, so
 * every lateinit view is bound before initPresenter asks the presenter to load data. The presenter
 * then calls back into the setter and show methods. The single time-limited radio and the grid of
 * regular amounts behave as one exclusive selection. The two onCheckedChanged listeners keep that
 * selection consistent, and onClick reads it to pick the WithdrawItem to redeem. One dialog slot
 * and one loading slot hold at most one popup of each kind.
 */
package com.belsanex.task.ui.frm.withdraw.option

import android.annotation.SuppressLint
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CompoundButton
import android.widget.GridLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TextView
import com.belsanex.base.ui.BaseFragment
import com.belsanex.base.util.ClickUtil
import com.belsanex.base.util.ToastUtil
import com.belsanex.base.widget.BaseDialog
import com.belsanex.base.widget.countdown.CountdownView
import com.belsanex.base.ui.dialog.LoadingDialog
import com.belsanex.task.R
import com.belsanex.task.model.WithdrawItem
import com.belsanex.task.ui.paytm.PaytmActivity
import com.belsanex.task.widget.RadioGridGroup

/**
 * Registers itself as listener both for the standalone time-limited radio (CompoundButton) and for
 * the RadioGridGroup. The two overloads of onCheckedChanged keep the two selections mutually
 * exclusive.
 */
class WithdrawOptionFrm: BaseFragment(), View.OnClickListener, CompoundButton.OnCheckedChangeListener,
        WithdrawOptionContract.View, RadioGridGroup.OnCheckedChangeListener {

    /**
     * Set either from outside through setPresenter or lazily in initPresenter. It stays null until
     * one of those runs, so every call on it is null-safe.
     */
    private var mPresenter: WithdrawOptionContract.Presenter? = null

    /**
     * Holds the last error, fail, success or PAN review dialog. Each show method dismisses a
     * showing dialog before replacing it, so only one is visible at a time.
     */
    private var mDialog: BaseDialog? = null

    /**
     * Null when no loading dialog exists; hideLoadingUI resets it to null.
     */
    private var mLoadingDialog: LoadingDialog? = null

    private lateinit var mCountDownView: CountdownView

    /**
     * Lives outside mAmountGroup. Its tag carries the WithdrawItem whose is_novice is 1.
     */
    private lateinit var mLimitedAmountRadio: RadioButton

    /**
     * Rebuilt from scratch on every setAmountOption call. Each child's tag is its WithdrawItem.
     */
    private lateinit var mAmountGroup: RadioGridGroup

    private lateinit var mTimeLimitedLayout: View

    private lateinit var mRedeemBtn: Button

    private lateinit var mTipTv: TextView

    private lateinit var mLimitedTip: TextView

    private lateinit var mTapToRefreshLl: LinearLayout

    private lateinit var mWithdrawLayout: View

    private lateinit var mPaytmTv: TextView

    private lateinit var mResetTipTv: TextView

    private lateinit var mPanStatusLayout: View

    private lateinit var mPanStatusIconIv: ImageView

    private lateinit var mPanStatusTv: TextView

    private lateinit var mNoteTv: TextView

    override fun getPresenter(): WithdrawOptionContract.Presenter? = mPresenter

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_withdraw_option, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initPresenter()
    }

    /**
     * Keeps a presenter already injected through setPresenter. It calls enableTaskRefresh on every
     * call, the same request the tap-to-refresh row sends.
     */
    private fun initPresenter() {
        if (mPresenter == null) {
            mPresenter = WithdrawOptionPresenter(activity, this)
        }
        mPresenter?.enableTaskRefresh()
        mPresenter?.showWithdrawTips()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView(view)
    }

    /**
     * Must run before any presenter callback, because every view field is lateinit.
     */
    private fun initView(view: View) {
        mCountDownView = view.findViewById(R.id.countdown)
        mLimitedAmountRadio = view.findViewById(R.id.time_limited_amount_radio)
        mAmountGroup = view.findViewById(R.id.amount_group)
        mTimeLimitedLayout = view.findViewById(R.id.time_limited_layout)
        mRedeemBtn = view.findViewById(R.id.redeem_btn)
        mTipTv = view.findViewById(R.id.withdraw_tip_tv)
        mLimitedTip = view.findViewById(R.id.withdraw_limited_tv)
        mTapToRefreshLl = view.findViewById(R.id.tap_to_refresh_ll)
        mWithdrawLayout = view.findViewById(R.id.withdraw_layout)
        mPaytmTv = view.findViewById(R.id.paytm_tv)
        mResetTipTv = view.findViewById(R.id.withdraw_reset_tip_tv)
        mPanStatusLayout = view.findViewById(R.id.pan_card_status_layout)
        mPanStatusIconIv = view.findViewById(R.id.pan_card_status_icon_iv)
        mPanStatusTv = view.findViewById(R.id.pan_card_status_tv)
        mNoteTv = view.findViewById(R.id.withdraw_note_tv)

        mLimitedAmountRadio.setOnCheckedChangeListener(this)
        mAmountGroup.setOnCheckedChangeListener(this)
        mRedeemBtn.setOnClickListener(this)
        mTapToRefreshLl.setOnClickListener(this)
        mCountDownView.setOnCountdownEndListener(object : CountdownView.OnCountdownEndListener {
            override fun onEnd() {
                // When the countdown expires, the limited section hides and the selection falls
                // back to the grid.
                hideTimeLimitedTask()
            }
        })
    }

    @SuppressLint("ResourceType")
    override fun setAmountOption(amountOptions: List<WithdrawItem>?) {
        // With no host activity or no options, the tap-to-refresh row replaces the withdraw
        // layout.
        if (activity == null || amountOptions.isNullOrEmpty()) {
            showRefreshUI()
            return
        }

        mAmountGroup.removeAllViews()
        // Old children are gone, so any stored checked id would point at a removed view.
        mAmountGroup.mCheckedId = -1
        for (op in amountOptions) {
            if (op.is_novice == 1) {
                mLimitedAmountRadio.text = mLimitedAmountRadio.resources
                        .getString(R.string.money_symbol_with_amount, String.format("%.0f", op.amount))
                mLimitedAmountRadio.tag = op
                if (op.is_receive == 1) {
                    mLimitedAmountRadio.isEnabled = false
                    mLimitedAmountRadio.isChecked = false
                } else {
                    mLimitedAmountRadio.isEnabled = true
                    mLimitedAmountRadio.isChecked = true
                }
            } else {
                mAmountGroup.addView(createRadioButton(op))
            }
        }
        showWithdrawUI()
    }

    /**
     * Inflated with a null parent, so the grid layout params and margins are built here from
     * dimension resources. Each value is truncated to whole pixels by toInt.
     */
    private fun createRadioButton(op: WithdrawItem): RadioButton {
        val radioButton = LayoutInflater.from(context)
                .inflate(R.layout.layout_withdraw_amount_radio, null) as RadioButton
        radioButton.text = getString(R.string.money_symbol_with_amount, String.format("%.0f", op.amount))
        radioButton.tag = op
        if (op.is_receive == 1) {
            radioButton.isEnabled = false
        } else {
            radioButton.isEnabled = true
        }

        val lp = ViewGroup.MarginLayoutParams(
                radioButton.resources.getDimension(R.dimen.withdraw_amount_option_item_width).toInt(),
                radioButton.resources.getDimension(R.dimen.withdraw_amount_option_item_height).toInt())

        val gridLp = GridLayout.LayoutParams(lp)
        gridLp.leftMargin = radioButton.resources.getDimension(R.dimen.withdraw_amount_option_item_margin_horizontal).toInt()
        gridLp.topMargin = radioButton.resources.getDimension(R.dimen.withdraw_amount_option_item_margin_vertical).toInt()
        radioButton.layoutParams = gridLp

        return radioButton
    }

    /**
     * If the limited radio cannot be the selection (unchecked or already received), the grid picks
     * its default. That choice is posted, so it runs after this call and the countdown start.
     */
    override fun showTimeLimitedTask(timeLimit: Long) {
        mTimeLimitedLayout.visibility = View.VISIBLE
        if (!mLimitedAmountRadio.isChecked || !mLimitedAmountRadio.isEnabled) {
            mAmountGroup.post { mAmountGroup.checkDefault() }
        }
        mCountDownView.start(timeLimit)
    }

    override fun hideTimeLimitedTask() {
        // The selection moves to the grid's default when the now-hidden limited radio held it, or
        // when nothing in the grid is checked.
        if (mLimitedAmountRadio.isChecked) {
            mAmountGroup.post { mAmountGroup.checkDefault() }
        } else if (mAmountGroup.checkedId == -1){
            mAmountGroup.post { mAmountGroup.checkDefault() }
        }
        mTimeLimitedLayout.visibility = View.GONE
    }

    override fun showTip(tip: String?) {
        mTipTv.text = tip
        // Null and empty both hide the tip view; its text is still replaced.
        if (tip.isNullOrEmpty()) {
            mTipTv.visibility = View.GONE
        } else {
            mTipTv.visibility = View.VISIBLE
        }
    }

    /**
     * tipId is a string resource id shown in the error dialog's tip view.
     */
    override fun showErrorDialog(tipId: Int) {
        activity?.let {
            if (mDialog != null && mDialog!!.isShowing()) {
                mDialog!!.dismiss()
            }
            mDialog = WithdrawErrorDialog(
                    it).apply { tipTv?.setText(tipId)
                show() }
        }

    }

    override fun showFailDialog(tip: String) {
        activity?.let {
            if (mDialog != null && mDialog!!.isShowing()) {
                mDialog!!.dismiss()
            }
            mDialog = WithdrawFailDialog(it).apply { titleTv?.text = tip; show() }
        }

    }

    override fun showUnknownError() {
        activity?.let { ToastUtil.show(it, R.string.withdraw_res_error_unknown) }
    }

    override fun showSuccess() {
        activity?.let {
            if (mDialog != null && mDialog!!.isShowing()) {
                mDialog!!.dismiss()
            }
            mDialog = WithdrawSuccessDialog(it).apply { show() }
        }

    }

    override fun showRefreshUI() {
        mWithdrawLayout.visibility = View.GONE
        mTapToRefreshLl.visibility = View.VISIBLE
    }

    private fun showWithdrawUI() {
        mTapToRefreshLl.visibility = View.GONE
        mWithdrawLayout.visibility = View.VISIBLE
    }

    override fun setPresenter(presenter: WithdrawOptionContract.Presenter?) {
        mPresenter = presenter
    }

    /**
     * Handles only the limited radio. When it becomes checked, the grid is cleared with its
     * listener detached. Otherwise the grid callback would run and uncheck this radio again. The
     * limited tip hides on both check and uncheck.
     */
    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        buttonView?.let {
            if (it.id == R.id.time_limited_amount_radio) {
                if (isChecked) {
                    // Clear the amount group's selection without triggering its listener
                    mAmountGroup.setOnCheckedChangeListener(null)
                    if (mAmountGroup.mCheckedId != -1) {
                        mAmountGroup.setCheckedStateForView(mAmountGroup.mCheckedId, false)
                    }
                    mAmountGroup.setCheckedId(-1)
                    mAmountGroup.setOnCheckedChangeListener(this)

                    // The tag is null until setAmountOption has seen a novice item.
                    val tag = it.tag
                    if (tag != null && tag is WithdrawItem) {
                        mPresenter?.showInviteTip(tag)
                    }
                }
                mLimitedTip.visibility = View.GONE
            }
        }
    }

    /**
     * A checkedId of -1 means the grid was cleared, for example by the limited radio's listener,
     * and is ignored.
     */
    override fun onCheckedChanged(radioGroup: RadioGridGroup?, checkedId: Int) {
        if (checkedId != -1) {
            // The listener is detached so unchecking the limited radio does not feed back into the
            // grid.
            mLimitedAmountRadio.setOnCheckedChangeListener(null)
            mLimitedAmountRadio.isChecked = false
            mLimitedAmountRadio.setOnCheckedChangeListener(this)

            val tag = radioGroup?.getTagById(checkedId)
            if (tag != null && tag is WithdrawItem) {
                mPresenter?.showInviteTip(tag)
                // Only items whose className equals "b" show the extra requirement tip with the
                // amount. For others the tip goes INVISIBLE, not GONE, so it keeps its space.
                if ("b" == tag.className) {
                    mLimitedTip.text = activity?.getString(R.string.withdraw_b_need,
                            String.format("%.0f", tag.amount))
                    mLimitedTip.visibility = View.VISIBLE
                } else {
                    mLimitedTip.visibility = View.INVISIBLE
                }
            }
        }
    }

    override fun lunchBindPaytm() {
        activity?.let { it.startActivity(Intent(it, PaytmActivity::class.java)) }
    }

    /**
     * A null or empty account hides the row rather than showing an empty label.
     */
    override fun setPaytm(paytm: String?) {
        if (paytm.isNullOrEmpty()) {
            mPaytmTv.visibility = View.GONE
        } else {
            mPaytmTv.visibility = View.VISIBLE
            mPaytmTv.text = activity?.getString(R.string.my_paytm_with_account, paytm)
        }
    }

    override fun setWithdrawResetTip(tip: String?) {
        // Null or empty input leaves the previous text in place. setWithdrawNote below follows the
        // same rule.
        if (!tip.isNullOrEmpty()) {
            mResetTipTv.text = tip
        }
    }

    override fun setWithdrawNote(note: String?) {
        if (!note.isNullOrEmpty()) {
            mNoteTv.text = note
        }
    }

    override fun setPanCardReview() {
        mPanStatusLayout.visibility = View.VISIBLE
        mPanStatusIconIv.setImageResource(R.drawable.img_review_orange)
        mPanStatusTv.setText(R.string.status_under_review)
    }

    override fun setPanCardAccept() {
        mPanStatusLayout.visibility = View.VISIBLE
        mPanStatusIconIv.setImageResource(R.drawable.img_good_green)
        mPanStatusTv.setText(R.string.pan_card_success)
    }

    /**
     * A failed status hides the whole PAN row. The other three states show it with their own icon
     * and text.
     */
    override fun setPanCardFail() {
        mPanStatusLayout.visibility = View.GONE
    }

    override fun setPanCardPending() {
        mPanStatusLayout.visibility = View.VISIBLE
        mPanStatusIconIv.setImageResource(R.drawable.img_error_red)
        mPanStatusTv.setText(R.string.panc_card_pending)
    }

    override fun showPanCardReviewDialog() {
        activity?.let {
            if (mDialog != null && mDialog!!.isShowing()) {
                mDialog!!.dismiss()
            }
            mDialog = PanCardReviewDialog(it).apply { show() }
        }
    }

    /**
     * Returns early if a loading dialog is already showing, so repeated calls never stack dialogs.
     * The dialog cannot be cancelled, and any dismiss that does not go through hideLoadingUI
     * finishes the activity.
     */
    override fun showLoadingUI() {
        if (mLoadingDialog?.isShowing() == true) {
            return
        }
        activity?.let {
            mLoadingDialog = LoadingDialog(it).apply {
                cancelable = false
                // Leaving the loading dialog closes the screen
                setOnDismissListener(object : DialogInterface.OnDismissListener {
                    override fun onDismiss(dialog: DialogInterface?) {
                        // The listener is cleared first so this dismiss path runs at most once.
                        mLoadingDialog?.setOnDismissListener(null)
                        activity?.finish()
                    }
                })
            }
            mLoadingDialog?.show()
        }
    }

    /**
     * The listener is removed before dismiss, so a normal hide does not close the screen. It does
     * nothing when no dialog exists.
     */
    override fun hideLoadingUI() {
        mLoadingDialog?.setOnDismissListener(null)
        mLoadingDialog?.dismiss()
        mLoadingDialog = null
    }

    override fun onClick(v: View?) {
        // Rapid repeat taps are dropped before any redeem or refresh request is sent.
        if (ClickUtil.isFastDoubleClick()) {
            return
        }
        when (v?.id) {
            R.id.redeem_btn -> {
                // The limited item is redeemed only while its section is visible and its radio is
                // both checked and enabled. Otherwise the grid's checked item is used. With
                // nothing checked, getTagById gives no WithdrawItem and nothing is sent.
                if (mTimeLimitedLayout.visibility == View.VISIBLE
                        && mLimitedAmountRadio.isChecked && mLimitedAmountRadio.isEnabled) {
                    val tag = mLimitedAmountRadio.tag
                    if (tag != null && tag is WithdrawItem) {
                        mPresenter?.redeemItem(tag)
                    }
                } else {
                    val item = mAmountGroup.getTagById(mAmountGroup.checkedId)
                    if (item != null && item is WithdrawItem) {
                        mPresenter?.redeemItem(item)
                    }
                }
            }
            R.id.tap_to_refresh_ll -> {
                mPresenter?.enableTaskRefresh()
            }
        }
    }

    /**
     * The presenter is released first. The countdown listener is detached before stopping, so it
     * can no longer call hideTimeLimitedTask. hideLoadingUI removes the finish-on-dismiss listener
     * before dismissing.
     */
    override fun onDestroy() {
        super.onDestroy()
        mPresenter?.release()
        if (mDialog != null && mDialog!!.isShowing()) {
            mDialog!!.dismiss()
        }
        mCountDownView.setOnCountdownEndListener(null)
        mCountDownView.stop()
        hideLoadingUI()
    }

    companion object {

    }

}
