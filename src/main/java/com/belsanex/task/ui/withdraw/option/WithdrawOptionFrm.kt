/*
 * Shows the withdrawal amount choices and passes the user's picks to a WithdrawOptionContract
 * presenter. The choices are one time-limited radio button plus a grid of radio buttons built from
 * a WithdrawItem list. Views are bound in onViewCreated before onActivityCreated creates the
 * presenter, so presenter callbacks find every lateinit view assigned. The separate radio and the
 * RadioGridGroup are kept mutually exclusive: each listener clears the other while that control's
 * listener is detached, so the clearing does not call back. Result dialogs share one mDialog slot,
 * while the loading dialog has its own field and its own dismiss behaviour.
 */
package com.belsanex.task.ui.withdraw.option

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
import com.belsanex.base.ui.BasePresenter2
import com.belsanex.base.util.ClickGuard
import com.belsanex.base.util.ToastUtil
import com.belsanex.base.widget.BaseDialog
import com.belsanex.base.widget.countdown.CountdownView
import com.belsanex.base.ui.dialog.LoadingDialog
import com.belsanex.task.R
import com.belsanex.task.model.WithdrawItem
import com.belsanex.task.ui.paytm.PaytmActivity
import com.belsanex.task.widget.RadioGridGroup

class WithdrawOptionFrm : BaseFragment(), View.OnClickListener, CompoundButton.OnCheckedChangeListener, WithdrawOptionContract.OptionView, RadioGridGroup.CheckedChangedListener {

    private lateinit var mCountDownView: CountdownView
    private lateinit var mLimitedAmountRadio: RadioButton
    private lateinit var mAmountGroup: RadioGridGroup
    private lateinit var mTimeLimitedLayout: View
    private lateinit var mRedeemBtn: Button
    private lateinit var mTipTv: TextView
    private lateinit var mLimitedTip: TextView
    private lateinit var mWithdrawLayout: View
    private lateinit var mTapToRefreshLl: LinearLayout
    /**
     * Set by initPresenter or by setPresenter, and returned to BaseFragment through getPresenter.
     */
    private var mPresenter: WithdrawOptionContract.OptionPresenter? = null
    private lateinit var mPaytmTv: TextView
    private lateinit var mResetTipTv: TextView
    private lateinit var mPanStatusLayout: View
    private lateinit var mPanStatusIconIv: ImageView
    private lateinit var mPanStatusTv: TextView
    private lateinit var mNoteTv: TextView
    private var mLoadingDialog: LoadingDialog? = null
    /**
     * Holds one result or info dialog at a time; each show method dismisses the current one before
     * replacing it.
     */
    private var mDialog: BaseDialog? = null
    override fun getPresenter(): BasePresenter2<*>? {
        return mPresenter
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.frm_withdraw_option, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initPresenter()
    }

    /**
     * Creates the presenter only once, so a repeated call reuses it. Every call still asks for a
     * fresh amount list and the PAN card status.
     */
    private fun initPresenter() {
        if (mPresenter == null) {
            mPresenter = WithdrawOptionPresenter(activity, this)
        }
        mPresenter?.onRefresh()
        mPresenter?.onPanCardClick()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView(view)
    }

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

        // One fragment serves as listener for both controls; Kotlin picks the matching
        // onCheckedChanged overload by its parameter types.
        mLimitedAmountRadio.setOnCheckedChangeListener(this)
        mAmountGroup.setOnCheckedChangeListener(this)
        mRedeemBtn.setOnClickListener(this)
        mTapToRefreshLl.setOnClickListener(this)
        // When the countdown finishes, the time-limited section is hidden and the selection moves
        // to the grid.
        mCountDownView.setOnCountdownEndListener(object : CountdownView.OnCountdownEndListener {
            override fun onEnd() {
                hideTimeLimitedTask()
            }

        })
    }

    @SuppressLint("ResourceType")
    override fun setAmountOption(list: List<WithdrawItem>?) {
        if (activity != null) {
            if (!list.isNullOrEmpty()) {
                mAmountGroup.removeAllViews()
                // Resets the stored selection so it cannot point at a button that removeAllViews
                // has just dropped.
                mAmountGroup.mCheckedId = -1
                for (item in list!!) {
                    // Novice items get no new button; they overwrite the one time-limited radio,
                    // so if several items have is_novice 1, the last one's text, tag and state
                    // remain.
                    if (1 == item.is_novice) {
                        //newbie
                        mLimitedAmountRadio.text = mLimitedAmountRadio.resources.getString(R.string.rupee, String.format("%.0f", item.getAmount()))
                        mLimitedAmountRadio.tag = item
                        // A received novice amount is disabled and unchecked. Otherwise it is
                        // checked, and a change to checked fires onCheckedChanged, which reports
                        // the item to the presenter.
                        if (1 == item.is_receive) {
                            mLimitedAmountRadio.isEnabled = false
                            mLimitedAmountRadio.isChecked = false
                        } else {
                            mLimitedAmountRadio.isEnabled = true
                            mLimitedAmountRadio.isChecked = true
                        }
                    } else {
                        val checkBox = createRadioButton(item)
                        mAmountGroup.addView(checkBox)
                    }
                }
            } else {
                showRefreshUI()
                return
            }
        } else {
            showRefreshUI()
            return
        }
        showWithdrawUI()
    }

    private fun createRadioButton(item: WithdrawItem): RadioButton {
        // Inflated without a parent, so the grid layout params and margins are set by hand below.
        val radioButton = LayoutInflater.from(context).inflate(R.layout.item_amount_radio, null) as RadioButton
        radioButton.text = getString(R.string.rupee, String.format("%.0f", item.getAmount()))
        radioButton.tag = item
        // Only amounts not yet received (is_receive other than 1) can be selected.
        radioButton.isEnabled = 1 != item.is_receive

        val marginLayoutParams = ViewGroup.MarginLayoutParams(radioButton.resources.getDimension(R.dimen.radio_width).toInt(),
                radioButton.resources.getDimension(R.dimen.radio_height).toInt())
        val layoutParams = GridLayout.LayoutParams(marginLayoutParams)
        layoutParams.leftMargin = radioButton.resources.getDimension(R.dimen.margin_standard).toInt()
        layoutParams.topMargin = radioButton.resources.getDimension(R.dimen.margin_standard1).toInt()
        radioButton.layoutParams = layoutParams
        return radioButton
    }

    override fun showTimeLimitedTask(time: Long) {
        mTimeLimitedLayout.visibility = View.VISIBLE
        // If the time-limited radio cannot be the selection, the first enabled grid button is
        // chosen. This is posted so it runs after the grid views just added are processed.
        if (!mLimitedAmountRadio.isChecked || !mLimitedAmountRadio.isEnabled) {
            mAmountGroup.post(Runnable { mAmountGroup.checkFirstEnabled() })
        }
        mCountDownView.start(time)
    }

    override fun hideTimeLimitedTask() {
        // Once the section is hidden, a checked time-limited radio or an empty grid selection
        // would leave nothing visible selected, so the first enabled grid button is chosen.
        if (mLimitedAmountRadio.isChecked) {
            mAmountGroup.post { mAmountGroup.checkFirstEnabled() }
        } else if (mAmountGroup.checkedId == -1) {
            mAmountGroup.post(Runnable { mAmountGroup.checkFirstEnabled() })
        }
        mTimeLimitedLayout.visibility = View.GONE
    }

    override fun showTip(tip: String?) {
        mTipTv.text = tip
        // An empty or null tip hides the view rather than leaving a blank line.
        if (tip.isNullOrEmpty()) {
            mTipTv.visibility = View.GONE
        } else {
            mTipTv.visibility = View.VISIBLE
        }
    }

    override fun showErrorDialog(tipResId: Int) {
        // Does nothing once detached. msgTv is nullable, so the message may not be set.
        if (activity != null) {
            if (mDialog?.isShowing() == true)
                mDialog?.dismiss()
            mDialog = WithdrawErrorDialog(activity!!)
            (mDialog as WithdrawErrorDialog).msgTv?.setText(tipResId)
            mDialog?.show()
        }
    }

    override fun showFailDialog(tip: String) {
        if (activity != null) {
            if (mDialog?.isShowing() == true)
                mDialog?.dismiss()
            mDialog = WithdrawFailDialog(activity!!)
            (mDialog as WithdrawFailDialog).msgTv?.setText(tip)
            mDialog?.show()
        }
    }

    override fun showUnknownError() {
        if (activity != null) {
            ToastUtil.show(activity, R.string.unknown_error)
        }
    }

    override fun showSuccess() {
        if (activity != null) {
            if (mDialog?.isShowing() == true)
                mDialog?.dismiss()
            mDialog = WithdrawSuccessDialog(activity!!)
            mDialog?.show()
        }
    }

    /**
     * The refresh view and the withdraw layout are always toggled as a pair, so only one of them
     * is visible.
     */
    override fun showRefreshUI() {
        mWithdrawLayout.visibility = View.GONE
        mTapToRefreshLl.visibility = View.VISIBLE
    }

    private fun showWithdrawUI() {
        mTapToRefreshLl.visibility = View.GONE
        mWithdrawLayout.visibility = View.VISIBLE
    }

    fun getOptionPresenter(): WithdrawOptionContract.OptionPresenter? {
        return mPresenter
    }

    override fun setPresenter(presenter: WithdrawOptionContract.OptionPresenter?) {
        mPresenter = presenter
    }

    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        if (buttonView != null) {
            // Only the time-limited radio reaches this overload through the listener set in
            // initView.
            if (buttonView.id == R.id.time_limited_amount_radio) {
                if (isChecked) {
                    // The grid listener is detached while its selection is cleared, so clearing it
                    // does not uncheck this radio again. It is reattached before the presenter is
                    // notified.
                    mAmountGroup.setOnCheckedChangeListener(null)
                    if (mAmountGroup.mCheckedId != -1)
                        mAmountGroup.setButtonChecked(mAmountGroup.mCheckedId, false)
                    mAmountGroup.setCheckedId(-1)
                    mAmountGroup.setOnCheckedChangeListener(this)
                    val item = buttonView.tag
                    if (item is WithdrawItem) {
                        mPresenter?.onWithdrawClick(item)
                    }
                }
                // Runs on both check and uncheck, so the limited tip is hidden whenever this radio
                // changes.
                mLimitedTip.visibility = View.GONE
            }
        }
    }

    //自定义事件
    override fun onCheckedChanged(group: RadioGridGroup, checkedId: Int) {
        // -1 means the grid selection was cleared, as done by the radio's own listener, and is
        // ignored.
        if (checkedId != -1) {
            // Unchecks the time-limited radio with its listener detached, so the radio's handler
            // does not run.
            mLimitedAmountRadio.setOnCheckedChangeListener(null)
            mLimitedAmountRadio.isChecked = false
            mLimitedAmountRadio.setOnCheckedChangeListener(this)
            val item = group?.getTagById(checkedId)
            if (item != null) {
                if (item is WithdrawItem) {
                    mPresenter?.onWithdrawClick(item)
                    // Only items whose className is "b" show the limited tip with their rounded
                    // amount. Other items set it to INVISIBLE, which keeps its space in the
                    // layout.
                    if ("b".equals(item.className)) {
                        val tip: String? = activity?.getString(R.string.tip_limited, "" + String.format("%.0f", item.getAmount()))
                        mLimitedTip.text = tip
                        mLimitedTip.visibility = View.VISIBLE
                    } else {
                        mLimitedTip.visibility = View.INVISIBLE
                    }
                }
            }
        }
    }

    override fun lunchBindPaytm() {
        if (activity != null)
            // Opens the Paytm binding screen from the host activity.
            activity!!.startActivity(Intent(activity, PaytmActivity::class.java))
    }

    override fun setPaytm(number: String?) {
        // With no number bound, the Paytm line is hidden.
        if (number.isNullOrEmpty()) {
            mPaytmTv.visibility = View.GONE
        } else {
            mPaytmTv.visibility = View.VISIBLE
            mPaytmTv.text = activity?.getString(R.string.msg_bind_msg, number)
        }
    }

    override fun setWithdrawResetTip(tip: String?) {
        // Null or empty values keep the text already shown rather than clearing it.
        if (!tip.isNullOrEmpty())
            mResetTipTv.text = tip
    }

    override fun setWithdrawNote(note: String?) {
        if (!note.isNullOrEmpty())
            mNoteTv.text = note
    }

    /**
     * The review, accept and pending states show the status row with their own icon and text. The
     * fail state hides the row.
     */
    override fun setPanCardReview() {
        mPanStatusLayout.visibility = View.VISIBLE
        mPanStatusIconIv.setImageResource(R.drawable.btn_tick)
        mPanStatusTv.setText(R.string.pan_card_status_review)

    }

    override fun setPanCardAccept() {
        mPanStatusLayout.visibility = View.VISIBLE
        mPanStatusIconIv.setImageResource(R.drawable.btn_right)
        mPanStatusTv.setText(R.string.pan_card_status_accept)
    }

    override fun setPanCardFail() {
        mPanStatusLayout.visibility = View.GONE
    }

    override fun setPanCardPending() {
        mPanStatusLayout.visibility = View.VISIBLE
        mPanStatusIconIv.setImageResource(R.drawable.btn_warning)
        mPanStatusTv.setText(R.string.pan_card_status_pending)
    }

    override fun showPanCardReviewDialog() {
        if (activity != null) {
            if (mDialog?.isShowing() == true)
                mDialog?.dismiss()
            mDialog = PanCardReviewDialog(activity!!)
            mDialog?.show()
        }
    }

    override fun showLoadingUI() {
        // Returns early if a loading dialog is already showing, so a second one is never stacked.
        if (mLoadingDialog?.isShowing() == true) return
        if (activity != null) {
            mLoadingDialog = LoadingDialog(activity!!)
            mLoadingDialog?.cancelable = false
            // Any dismissal other than through hideLoadingUI finishes the host activity. The
            // listener removes itself first, so it runs at most once.
            mLoadingDialog?.setOnDismissListener(DialogInterface.OnDismissListener {
                mLoadingDialog?.setOnDismissListener(null)
                activity?.finish()
            })
            mLoadingDialog?.show()
        }
    }

    override fun hideLoadingUI() {
        // The listener is removed before dismissing, so hiding the loading dialog here does not
        // finish the activity. Does nothing if no loading dialog exists.
        mLoadingDialog?.setOnDismissListener(null)
        mLoadingDialog?.dismiss()
        mLoadingDialog = null
    }

    override fun onClick(v: View?) {
        // ClickGuard drops taps that come too quickly after the previous one.
        if (ClickGuard.isFastClick()) return
        when (v?.id) {
            R.id.redeem_btn -> {
                // The time-limited item is redeemed only when its section is visible and its radio
                // is both checked and enabled. Otherwise the grid's checked item is used, and
                // nothing is sent if its tag is not a WithdrawItem.
                if (mTimeLimitedLayout.visibility == View.VISIBLE && mLimitedAmountRadio.isChecked && mLimitedAmountRadio.isEnabled) {
                    val item = mLimitedAmountRadio.tag
                    if (item is WithdrawItem) {
                        mPresenter?.onAmountSelected(item)
                    }
                } else {
                    val item = mAmountGroup.getTagById(mAmountGroup.getCheckedId())
                    if (item is WithdrawItem) {
                        mPresenter?.onAmountSelected(item)
                    }
                }
            }
            R.id.tap_to_refresh_ll -> {
                mPresenter?.onRefresh()
            }
        }
    }

    /**
     * Tears down in order: the presenter, any open result dialog, then the countdown. The end
     * listener is cleared before stopping, so no end callback can reach hideTimeLimitedTask
     * through it. hideLoadingUI closes the loading dialog without finishing the activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        mPresenter?.onDestroy()
        if (mDialog?.isShowing() == true)
            mDialog?.dismiss()
        mCountDownView.setOnCountdownEndListener(null)
        mCountDownView.stop()
        hideLoadingUI()
    }

    companion object
}
