/*
 * Runs a prize-wheel screen where a tap on the pointer or the count button asks for a free spin
 * and the quick-spin button asks for a paid one. showRotateAnimator checks network, ads and
 * remaining spins, then hands off to the presenter, which calls back into startRotateAnim to turn
 * the wheel image. The spin animator fetches the prize near its end, and its end listener passes
 * that prize to handleFinishRotate, which shows reward or error dialogs, reports the result and
 * clears isRotating. The pointer pulse and ring blink loop while resumed and are cancelled on
 * pause. setCount must run before setRemainCountBtnEnable(true), since only setCount fills the
 * stored button text.
 */
package com.belsanex.promotion.ui.frm

import android.animation.Animator
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.animation.TypeEvaluator
import android.animation.ValueAnimator
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import androidx.core.view.animation.PathInterpolatorCompat
import com.belsanex.ad.AdManager.Companion.AdManagerSingleton
import com.belsanex.analytics.AnalyticsClient
import com.belsanex.analytics.EventReporter
import com.belsanex.analytics.lottery.LotteryAnalytics
import com.belsanex.base.ImageLoader
import com.belsanex.base.logic.RewardLogic
import com.belsanex.base.ui.BaseFragment
import com.belsanex.base.ui.BasePresenter2
import com.belsanex.base.util.Logger
import com.belsanex.base.util.PackageUtil
import com.belsanex.promotion.R
import com.belsanex.promotion.turntable.data.model.TurntableResult
import com.belsanex.promotion.turntable.dialog.NetworkErrorDialog
import com.belsanex.promotion.turntable.dialog.SimpleDialog
import com.belsanex.promotion.turntable.dialog.TryAgainDialog
import com.belsanex.promotion.turntable.dialog.TurntableRewardDialog
import com.belsanex.promotion.turntable.dialog.TurntableStatusDialog
import com.belsanex.promotion.ui.frm.TurnFrmContract.TurnFrmView
import com.belsanex.task.TaskManager.EarnMoneyStateHolder
import com.ixnobex.feature.base.publish.log.PLogger
import com.ixnobex.library.base.util.NetworkUtil
import kotlin.math.pow
import kotlin.math.roundToInt

class TurnFrm : BaseFragment(), View.OnClickListener, TurnFrmView {

    /**
     * Kept so onPause can stop a running spin; Android's cancel() also fires onAnimationEnd, so a
     * cancelled spin still reaches handleFinishRotate.
     */
    private var rotateAnimator: ValueAnimator? = null
    /**
     * Set only inside startRotateAnim and cleared as the last step of handleFinishRotate; while
     * true, showRotateAnimator ignores every tap, so one spin cannot start on top of another.
     */
    private var isRotating = false

    /**
     * Lazy because requireView() throws before the view exists, so it must not be touched until
     * onViewCreated has run. It pulses the pointer to 0.9 scale and back once per 1000 ms and
     * repeats without end (-1).
     */
    private val pointerAnimator: ValueAnimator by lazy {
        val holder1 = PropertyValuesHolder.ofFloat("scaleX", 1.0F, 0.9F, 1.0F)
        val holder2 = PropertyValuesHolder.ofFloat("scaleY", 1.0F, 0.9F, 1.0F)
        ObjectAnimator.ofPropertyValuesHolder(requireView().findViewById<AppCompatImageView>(R.id.ivPointDouble), holder1, holder2).apply {
            duration = 1000
            repeatCount = -1
            interpolator = PathInterpolatorCompat.create(0.42F, 0.1F, 0.58F, 0.9F)
        }
    }

    /**
     * The four alpha keyframes are evenly spaced over 300 ms: fully shown for the first 100 ms,
     * fading out over the next 100 ms, and hidden for the last 100 ms. REVERSE then plays that
     * backwards, so the ring blinks.
     */
    private val ringAnimator: ValueAnimator by lazy {
        ObjectAnimator.ofFloat(requireView().findViewById<AppCompatImageView>(R.id.ivRingDoll), "alpha", 1F, 1F, 0F, 0F).apply {
            duration = 300
            repeatCount = -1
            repeatMode = ValueAnimator.REVERSE
        }
    }

    /**
     * Filled in onActivityCreated or through setPresenter; every use checks for null first.
     */
    internal var mPresenter: TurnFrmContract.TurnFrmPresenter? = null

    override fun getPresenter(): BasePresenter2<*>? =
        mPresenter as BasePresenter2<*>?

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Created here, after onViewCreated, so the view calls that refreshWheel triggers can use
        // requireView(). It is also set before onResume, so showPointerAnimatorIfNeed sees a
        // presenter there.
        mPresenter = TurnFrmPresenterImpl(activity, this)
        mPresenter?.refreshWheel()
        // handleWinReward later checks whether the first of these two placements is ready before
        // showing it.
        AdManagerSingleton.getInstance().preloadAd(activity, "turn_table_page_close_dialog_reward")
        AdManagerSingleton.getInstance().preloadAd(activity, "turn_table_page_go_reward")
        EventReporter.reportPageShow("lucy_lottery")

        requireView().findViewById<TextView>(R.id.turntable_rule_text).text = PackageUtil.safeText(getString(R.string.turntable_title))
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initListener()
        moveStatusBarHeight(requireView().findViewById(R.id.ivCloseBtn))
    }

    private fun initListener() {
        requireView().findViewById<AppCompatImageView>(R.id.ivCloseBtn).setOnClickListener(this)
        requireView().findViewById<AppCompatImageView>(R.id.ivPointDouble).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.remain_count).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.quick_spin_btn).setOnClickListener(this)
    }

    /**
     * Hides both the paid-spin cost label and its button. It then pins remain_count to the parent
     * on all four horizontal sides so it centres alone; the ConstraintLayout cast throws on other
     * params, and that error is caught and logged.
     */
    override fun hideQuickSpinBtn() {
        val quickConstBtn = requireView().findViewById<TextView>(R.id.quick_const_tv)
        quickConstBtn.visibility = View.GONE
        val quickSpinBtn = requireView().findViewById<TextView>(R.id.quick_spin_btn)
        quickSpinBtn.visibility = View.GONE

        try {
            val remainCountText = requireView().findViewById<TextView>(R.id.remain_count)
            val params = remainCountText.layoutParams
            if (params != null) {
                val layoutParams = params as ConstraintLayout.LayoutParams
                layoutParams.leftToLeft = ConstraintSet.PARENT_ID
                layoutParams.startToStart = ConstraintSet.PARENT_ID
                layoutParams.rightToRight = ConstraintSet.PARENT_ID
                layoutParams.endToEnd = ConstraintSet.PARENT_ID
            }
        } catch (e: Exception) {
            Logger.logThrowable(e)
        }

    }

    /**
     * A null amount clears the label; otherwise, for example, 50 is formatted into the
     * quick_const_coins string as "50".
     */
    override fun setQuickConst(coins: Int?) {
        if (coins == null) {
            requireView().findViewById<TextView>(R.id.quick_const_tv).text = null
        } else {
            requireView().findViewById<TextView>(R.id.quick_const_tv).text = activity?.getString(R.string.quick_const_coins, coins.toString())
        }
    }

    /**
     * The spin type is reported before showRotateAnimator runs its checks, so a tap is counted
     * even when the spin is then refused.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.ivCloseBtn -> activity?.finish()
            R.id.remain_count, R.id.ivPointDouble -> {
                LotteryAnalytics.Tracker.reportSpin("free")
                showRotateAnimator(false)
            }
            R.id.quick_spin_btn -> {
                LotteryAnalytics.Tracker.reportSpin("cost")
                showRotateAnimator(true)
            }
            null -> {
            }
        }
    }

    override fun onResume() {
        super.onResume()
        showPointerAnimatorIfNeed()
        ringAnimator.start()
    }

    override fun onPause() {
        super.onPause()
        // Pausing mid-spin ends the spin at once, through the end listener, rather than resuming
        // it later.
        rotateAnimator?.cancel()
        ringAnimator.cancel()
        cancelPointAnimator()
    }

    override fun onDestroy() {
        mPresenter?.onDestroy()
        super.onDestroy()
    }

    /**
     * On an inflation failure the error is logged and null is returned, so the fragment has no
     * view.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return try {
            inflater.inflate(R.layout.promotion_frm_turn, container, false)
        } catch (e: Throwable) {
            Logger.logThrowable(e)
            null
        }

    }

    override fun setPresenter(presenter: TurnFrmContract.TurnFrmPresenter?) {
        this.mPresenter = presenter
    }

    /**
     * Only stores the formatted text (count 2, max 5 gives the ads_spin string with "2" and "5");
     * it is shown by setRemainCountBtnEnable(true).
     */
    override fun setCount(count: Int, maxRotate: Int) {
        mAdsSpinBtnText = context?.getString(R.string.ads_spin, count.toString(), maxRotate.toString())
    }

    override fun setCoinNum(coinNum: String?) {
        requireView().findViewById<TextView>(R.id.tv_coins_num)?.text = coinNum
    }

    override fun setMoneyNum(moneyNum: String?) {
        requireView().findViewById<TextView>(R.id.tv_money_num)?.text = moneyNum
    }

    override fun setWheelImgSrc(wheelImg: String?) {
        ImageLoader.loadImageNoSize(activity, wheelImg, requireView().findViewById(R.id.img_wheel))
    }

    private fun showTryAgainDialog() {
        if (activity != null) {
            if (PackageUtil.isActivityAlive(activity!!)) {
                TryAgainDialog().show(childFragmentManager)
            }
        }
    }

    /**
     * Cancelling first resets a pulse already running, so calling this again restarts it rather
     * than stacking a second run.
     */
    private fun showPointerAnimatorIfNeed() {
        if (mPresenter != null && mPresenter!!.hasRemainCount()) {
            cancelPointAnimator()
            pointerAnimator.start()
        }
    }

    /**
     * cancel() freezes the pointer at its current scale, so the view animation eases it back to
     * full size.
     */
    private fun cancelPointAnimator() {
        pointerAnimator.cancel()
        requireView().findViewById<AppCompatImageView>(R.id.ivPointDouble).run {
            animate().scaleX(1F).scaleY(1F).start()
        }
    }

    /**
     * The checks run in this order: a spin already running or no network stops silently. If
     * showRewardAd returns true, the spin stops as "reward_error". A free spin with no count left
     * shows the times-full dialog. A free spin where showGoAd returns true also stops. A paid spin
     * skips both count and go-ad checks.
     */
    private fun showRotateAnimator(userFee: Boolean) {
        if (isRotating || !checkNetwork(userFee)) return
        val presenter = mPresenter
        if (presenter != null) {
            if (presenter.showRewardAd()) {
                AnalyticsClient.getInstance().track("lucky_spin_res", "type", "reward_error")
                return
            }
            if (!userFee && !presenter.hasRemainCount()) {
                showTimesFullDialog()
                AnalyticsClient.getInstance().track("lucky_spin_res", "type", "times_full")
                return
            }
            if (!userFee && presenter.showGoAd()) return
            AnalyticsClient.getInstance().track("gc_task_click", "task", "lucky_spin")

            presenter.spin(userFee)
        }
    }

    /**
     * Called back by the presenter once a spin is accepted; rotateParams.first is the end angle
     * and second the duration.
     */
    override fun startRotateAnim() {
        if (mPresenter == null) return
        cancelPointAnimator()

        isRotating = true
        val rotateParams = mPresenter!!.getRotateParams()
        val wheelView = requireView().findViewById<AppCompatImageView>(R.id.img_wheel)
        // Starts from the current angle reduced mod 360 so the wheel does not jump. For example,
        // rotation 1085.4 rounds to 1085, and 1085 % 360 gives 5. A negative rotation keeps its
        // sign, so -10 stays -10.
        val lastAngle = wheelView.rotation.roundToInt() % 360 * 1F
        PLogger.verbose("showLotteryAnimator: last = $lastAngle, end = ${rotateParams.first}")
        var targetIndex = -1
        var targetPrize: TurntableResult? = null

        rotateAnimator = ValueAnimator.ofFloat(lastAngle, rotateParams.first).apply {
            interpolator = PathInterpolatorCompat.create(0.25F, 0.1F, 0.25F, 1F)
            // near the end, the target angle is pushed on to the prize returned by the presenter
            setEvaluator(TypeEvaluator<Float> { fraction, startValue, endValue ->
                val targetValue: Float = if (fraction > 0.95F) {
                    // -1 marks "not fetched yet", so the presenter is asked once; if it returns -1
                    // itself, it is asked again on the next frame.
                    if (targetIndex == -1) {
                        val targetPair = mPresenter!!.getTargetPrize()
                        targetIndex = targetPair.first
                        targetPrize = targetPair.second
                    }
                    // The extra offset grows from 0 to targetIndex % 360 with the square of the
                    // last 5% of progress. With start 5, end 1800 and index 90: at fraction 0.975
                    // the target is 1800 + 90 × 0.25 = 1822.5 and the value 5 + 0.975 × 1817.5 ≈
                    // 1777.1; at fraction 1 it lands on 1890.
                    endValue + (targetIndex % 360) * ((fraction - 0.95F) / 0.05F).pow(2)
                } else {
                    endValue
                }
                startValue + fraction * (targetValue - startValue)
            })
            addUpdateListener {
                val turnWheel = requireView().findViewById<AppCompatImageView>(R.id.img_wheel)
                if (turnWheel != null) {
                    turnWheel.rotation = it.animatedValue as Float
                } else {
                    cancel()
                }
            }
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationRepeat(animation: Animator) {

                }

                override fun onAnimationEnd(animation: Animator) {
                    // targetPrize stays null if the spin is cancelled before 95%, which makes
                    // handleFinishRotate take the failure path.
                    handleFinishRotate(targetPrize)
                }

                override fun onAnimationCancel(animation: Animator) {
                }

                override fun onAnimationStart(animation: Animator) {
                }
            })
            start()
            duration = rotateParams.second
        }

    }

    /**
     * When offline, the error dialog appears only if the activity is alive, but the failure is
     * tracked either way and false is returned. Its retry reruns the same spin without reporting
     * the spin type again.
     */
    private fun checkNetwork(userFee: Boolean): Boolean {
        return if (!NetworkUtil.isNetworkAvailable(context)) {
            if (activity != null && PackageUtil.isActivityAlive(activity!!)) {
                // Try again taps the same spin again.
                TurntableStatusDialog().showNetError(childFragmentManager) { showRotateAnimator(userFee) }
            }
            AnalyticsClient.getInstance().track("lucky_spin_res", "type", "network_error")
            false
        } else {
            true
        }
    }

    /**
     * A missing result becomes -1 credits. Anything above 0.00001, such as 0.5, counts as a win; 0
     * or -1 counts as a failure. When not resumed, no dialog is shown and even a winning amount is
     * reported as false. The state refresh and the isRotating reset run in every case, so the next
     * spin is unblocked.
     */
    internal fun handleFinishRotate(result: TurntableResult?) {
        var credits = result?.credits?.toFloat() ?: -1F

        if (isResumed) {
            if (credits - 0F > 0.00001F) {
                // Reward type 4 goes to the cash path; any other type gets the coin dialog.
                if (result?.rewardType == 4) {
                    showCashRewardDialog(credits)
                } else {
                    showRewardDialog(credits)
                }
                AnalyticsClient.getInstance().track("gc_task_suc", "task", "lucky_spin")
            } else {
                // If the presenter is still spinning, the result did not arrive, so the network
                // dialog offers a retry with the same fee flag.
                if (mPresenter?.isSpinning() == true) {
                    showNetworkDialog(mPresenter?.isUserFee() == true)
                } else {
                    showTryAgainDialog()
                }
                mPresenter?.reportSpinResult(credits, false)
            }
            PLogger.verbose("showLotteryAnimator: credits = $credits")
            showPointerAnimatorIfNeed()
        } else {
            mPresenter?.reportSpinResult(credits, false)
        }
        EarnMoneyStateHolder.getInstance().refresh()
        isRotating = false
    }

    private fun showRewardDialog(credits: Float) {
        if (activity != null) {
            if (PackageUtil.isActivityAlive(activity!!)) {
                // The dialog shows the amount truncated to an Int, so 12.7 displays as 12. The
                // full Float is what gets granted, and only when the dialog's callback runs.
                val turnRewardDialog = TurntableRewardDialog(credits.toInt())
                turnRewardDialog.show(childFragmentManager) {
                    RewardLogic.Holder.grantReward(activity, credits)
                    this@TurnFrm.handleWinReward(credits)
                }
            }
        }
    }

    private fun showCashRewardDialog(cash: Float) {
        // Adds the cash directly; no dialog is shown and no spin result is reported here.
        EarnMoneyStateHolder.getInstance().addCash(cash)
    }

    /**
     * When the ad is ready, success is reported only after the ad's callback runs, which also
     * clears rewardCallback. Otherwise the result is reported with false, the value of readyShow
     * on that branch.
     */
    private fun handleWinReward(credits: Float) {
        val readyShow = AdManagerSingleton.getInstance().isAdReady("turn_table_page_close_dialog_reward")
        if (readyShow) {
            AdManagerSingleton.getInstance().showAd(activity, "turn_table_page_close_dialog_reward", { _: Boolean ->
                AdManagerSingleton.getInstance().rewardCallback = null
                mPresenter?.reportSpinResult(credits, true)
            }, null)
        } else {
            mPresenter?.reportSpinResult(credits, readyShow)
        }

    }

    /**
     * Enabled shows the main colour, bg_turn0 and the text stored by setCount. Disabled shows
     * white on bg_turn1 with the loading text.
     */
    override fun setRemainCountBtnEnable(isEnable: Boolean) {
        if (isEnable) {
            requireView().findViewById<TextView>(R.id.remain_count).run {
                setTextColor(ContextCompat.getColor(context, R.color.color_main))
            }
            requireView().findViewById<TextView>(R.id.remain_count).run {
                setBackgroundResource(R.drawable.bg_turn0)
            }
            requireView().findViewById<TextView>(R.id.remain_count).text = PackageUtil.safeText(mAdsSpinBtnText)
        } else {
            requireView().findViewById<TextView>(R.id.remain_count).run {
                setTextColor(ContextCompat.getColor(context, R.color.white))
            }
            requireView().findViewById<TextView>(R.id.remain_count).run {
                setBackgroundResource(R.drawable.bg_turn1)
            }
            requireView().findViewById<TextView>(R.id.remain_count).setText(R.string.loading)
        }

    }

    /**
     * Same look as the disabled state, but with the done text.
     */
    override fun setRemainCountBtnFinished() {
        requireView().findViewById<TextView>(R.id.remain_count).run {
            setTextColor(ContextCompat.getColor(context, R.color.white))
        }
        requireView().findViewById<TextView>(R.id.remain_count).run {
            setBackgroundResource(R.drawable.bg_turn1)
        }
        requireView().findViewById<TextView>(R.id.remain_count).setText(R.string.done)
    }

    override fun showAdsNotReadyDialog() {
        if (activity != null) {
            if (PackageUtil.isActivityAlive(activity!!)) {
                SimpleDialog().apply { setTitleResId(R.string.ad_not_ready_try_again) }.show(childFragmentManager)
            }
        }
    }

    private fun showTimesFullDialog() {
        if (activity != null) {
            if (PackageUtil.isActivityAlive(activity!!)) {
                SimpleDialog().apply { setTitleResId(R.string.spin_times_full) }.show(childFragmentManager)
            }
        }
    }

    /**
     * Unlike the retry in checkNetwork, this retry reports the spin type again before rerunning
     * the spin with the same fee flag.
     */
    private fun showNetworkDialog(useFee: Boolean) {
        activity?.let {
            NetworkErrorDialog(it).apply {
                retryCallback = {
                    if (useFee) {
                        LotteryAnalytics.Tracker.reportSpin("cost")
                    } else {
                        LotteryAnalytics.Tracker.reportSpin("free")
                    }
                    showRotateAnimator(useFee)
                }
                showDialog()
            }
        }
    }

    /**
     * Written only by setCount and read only by the enabled branch of setRemainCountBtnEnable.
     */
    private var mAdsSpinBtnText: String? = null

    companion object {

        private const val TAG = "TurnFrm"
    }
}
