/*
 * Runs a card-flip reward screen: start() shows a loading dialog, starts a blinking top light and
 * asks LuckyCardModel for data, which arrives in logicListener as a card list, a remaining count
 * and a cooldown in seconds. Each click goes through onCardClick to LuckyCardModel.verifyTask, and
 * the result updates remainingFlipCount, which updateCardState maps to an enabled board, an "add
 * flips" prompt, an auto-flip of the last card or a delayed reload. Reward ads either unlock more
 * flips through the AppAnalytics enabled flag or shorten the cooldown through
 * NetworkApi.fetchCounter. stop() must be called to cancel the animator and reload job, drop
 * listeners and clear the Activity reference.
 */
package com.belsanex.luckycard.ui.luckycard

import android.animation.ValueAnimator
import android.app.Activity
import com.belsanex.ad.AdManager
import com.belsanex.analytics.AnalyticsClient
import com.belsanex.analytics.report.ReportHelper
import com.belsanex.base.AppAnalytics
import com.belsanex.base.ui.BasePresenter
import com.belsanex.base.ui.dialog.LoadingDialog
import com.belsanex.base.util.ToastUtil
import com.belsanex.luckycard.R
import com.belsanex.luckycard.logic.LoadMoreEndCallback as CounterCallback
import com.belsanex.luckycard.logic.LuckyCardModel
import com.belsanex.luckycard.logic.RefreshEndCallback as TaskStatusCallback
import com.belsanex.network.NetworkApi
import com.belsanex.network.model.LuckyCardItem as CardInfo
import com.belsanex.task.TaskListListener
import com.belsanex.task.TaskManager
import com.belsanex.task.model.UserTaskInfo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Registers its task and model listeners at construction, so stop() is what unregisters them.
 */
class LuckyCardPresenter(private var activity: Activity?, contractView: LuckyCardContract.View) : BasePresenter<LuckyCardContract.View>(contractView),
      LuckyCardContract.Presenter {

    // 翻牌失败后待重试的卡片
    private var pendingCardInfo: CardInfo? = null

    // 当前是否翻牌中 防止连续点击
    private var isFlipping = false

    // 剩余次数
    private var remainingFlipCount = 0
    // 添加类型
    private var addCardType = 0

    // 顶部光动画
    private var topLightAnimator: ValueAnimator? = null

    // 延迟刷新任务
    private var reloadJob: Job? = null

    // 加载dialog
    private var loadingDialog: LoadingDialog? = null

    // 管理器
    private var luckyCardLogic: LuckyCardModel? = LuckyCardModel()

    /**
     * With ofInt(0, 1, 0) the value is 1 around mid-cycle and 0 near both ends, so the top image
     * swaps between two drawables twice per 500 ms loop.
     */
    private val lightUpdateListener = ValueAnimator.AnimatorUpdateListener { animator: ValueAnimator? ->
        animator?.let {
            if (it.animatedValue == 0) {
                view?.setTopLightImSrc(R.drawable.ic_lv_top_mask_m)
            } else {
                view?.setTopLightImSrc(R.drawable.ic_lv_top_mask)
            }
        }
    }

    /**
     * Only a non-null task info updates the coin and cash labels; null reports are ignored.
     */
    private val taskListener: TaskListListener = object : TaskListListener {
        override fun onTaskInfo(info: UserTaskInfo?) {
            super.onTaskInfo(info)
            if (info != null) {
                view?.setCoinText(info.score.toString())
                view?.setMoneyText(info.cash_show)
            }
        }
    }

    override fun stop() {
        loadingDialog?.let {
            it.dismiss()
            it.release()
        }
        loadingDialog = null
        topLightAnimator?.removeAllListeners()
        topLightAnimator?.removeAllUpdateListeners()
        topLightAnimator?.cancel()
        topLightAnimator = null
        reloadJob?.cancel()
        reloadJob = null
        luckyCardLogic?.listener = null
        // The listener was added in init, so it is removed here even if start() was never called.
        TaskManager.EarnMoneyStateHolder.get().removeListener(taskListener)
        activity = null
        super.stop()
        TaskManager.EarnMoneyStateHolder.get().setActive(true);
    }

    override fun start() {
        showLoading()
        // INFINITE repeat means the animator runs until stop() cancels it.
        topLightAnimator = ValueAnimator.ofInt(0, 1, 0).apply {
            repeatCount = ValueAnimator.INFINITE
            duration = 500
            addUpdateListener(lightUpdateListener)
            start()
        }
        TaskManager.attach(TaskManager.EarnMoneyStateHolder.get())
        luckyCardLogic?.requestData()
    }

    override fun onCountdownEnd() {
        showLoading()
        luckyCardLogic?.requestData()
    }

    override fun onCardClick(cardInfo: CardInfo) {
        // isFlipping blocks a second click until the current verify callback returns.
        if (isFlipping) return
        isFlipping = true
        if (remainingFlipCount > 1){
            // Counts the play number from a base of 9, so 9 remaining gives 1 and 2 remaining
            // gives 8; it is skipped when 1 or fewer remain.
            val num = 9 - remainingFlipCount + 1
            AnalyticsClient.getInstance().track("gc_play_lucky_card", "num", num)
        }
        // On the last flip no verify is sent: the count drops to 0 and updateCardState schedules
        // the reload.
        if (remainingFlipCount == 1) {
            remainingFlipCount = 0
            isFlipping = false
            updateCardState()
            return
        }
        AnalyticsClient.getInstance().track("gc_task_click", "task", "lucky_card")
        if (luckyCardLogic != null) {
            LuckyCardModel.verifyTask(cardInfo) { success, isExpired ->
                dismissLoadingDialog()
                isFlipping = false
                if (success) {
                    pendingCardInfo = null
                    // AppAnalytics.isEnabled acts as a one-time unlock set by a completed add-flip
                    // ad; the next successful flip clears it, so the gates at 6 and 3 apply again
                    // later.
                    remainingFlipCount--
                    if (AppAnalytics.isEnabled()) {
                        AppAnalytics.setEnabled(false)
                    }
                    updateCardState()
                    AnalyticsClient.getInstance().track(
                        "gc_task_suc",
                        "task", "lucky_card",
                        "reward_type", cardInfo?.rewardType,
                        "reward_quota", cardInfo?.rewardQuota
                    )
                } else {
                    // An expired task reloads the whole board and discards the card; any other
                    // failure keeps the card so onCardsFlipped can resend it.
                    if (isExpired) {
                        onCountdownEnd()
                        pendingCardInfo = null
                    } else {
                        pendingCardInfo = cardInfo
                    }
                }
                // Reports 0 for success and 1 for failure.
                ReportHelper.report(if (success) 0 else 1, cardInfo?.rewardQuota, cardInfo?.rewardType)
            }
        }
    }

    override fun onCardsFlipped() {
        // Resends the card kept by a non-expired failure, showing a loading dialog first.
        pendingCardInfo?.let {
            showLoading()
            onCardClick(it)
            pendingCardInfo = null
        }
    }

    override fun onAddFlipCount() {
        if (AdManager.AdManagerHolder.get().isRewardEnabled("lucky_card_add_count_reward")) {
            AdManager.AdManagerHolder.get().showRewardAd(
                activity,
                "lucky_card_add_count_reward",
                { complete ->
                    AdManager.AdManagerHolder.get().pendingCallback = null
                    // A completed ad sets the unlock flag, so updateCardState at 6 or 3 enables
                    // flipping again; e.g. at 6 with the flag off the board is disabled, and after
                    // the ad it is enabled until the next successful flip.
                    if (complete) {
                        AppAnalytics.setEnabled(true)
                        updateCardState()
                    } else {
                        ToastUtil.show(activity, R.string.reward_tips)
                    }
                    // addCardType is only set to 3 or 2 by updateCardState, so this tracks ads
                    // started from those prompts.
                    if (addCardType == 3 || addCardType == 2){
                        AnalyticsClient.getInstance().track("gc_play_lucky_card_more", "type", addCardType,"is_complete", if (complete) 1 else 2)
                    }
                },
                null
            )
        }
    }

    override fun onOpenAllCards() {
        showLoading()
        luckyCardLogic?.let {
            // isRefreshing stops a second status request while one is in flight.
            if (!it.isRefreshing) {
                it.isRefreshing = true
                NetworkApi.fetchTaskStatus(TaskStatusCallback(it))
            }
        }
    }

    override fun onCountdownButtonClick() {
        if (AdManager.AdManagerHolder.get().isRewardEnabled("lucky_card_reduce_cd_reward")) {
            AdManager.AdManagerHolder.get().showRewardAd(
                activity,
                "lucky_card_reduce_cd_reward",
                { complete ->
                    AdManager.AdManagerHolder.get().pendingCallback = null
                    if (complete) {
                        // The cooldown is shortened only when the model reports a next page, and
                        // isLoadingMore prevents duplicate counter requests.
                        if (luckyCardLogic?.hasNextPage == true) {
                            showLoading()
                            luckyCardLogic?.let {
                                if (!it.isLoadingMore) {
                                    it.isLoadingMore = true
                                    NetworkApi.fetchCounter(CounterCallback(it))
                                }
                            }
                        }
                    } else {
                        ToastUtil.show(activity, R.string.reward_tips)
                    }
                    AnalyticsClient.getInstance().track("gc_lucky_card_fast_forward","is_complete", if (complete) 1 else 2)
                },
                null
            )
        }
    }

    private fun showLoading() {
        // Releases any earlier dialog before showing a new one, so only one is held at a time.
        loadingDialog?.release()
        loadingDialog = LoadingDialog.show(activity)
    }

    /**
     * 刷新状态
     */
    private fun updateCardState() {
        // Branches are ordered by remaining flips: 6 and 3 are the gates that need the unlock
        // flag, 1 triggers the automatic last flip, and every other positive count simply enables
        // flipping.
        when (remainingFlipCount) {
            in 7..Int.MAX_VALUE -> enableCardFlip()
            6 -> {
                if (AppAnalytics.isEnabled()) {
                    enableCardFlip()
                } else {
                    disableCardFlip()
                    view?.setAddCardsText(activity?.getString(R.string.add_flip_count, 3) ?: "")
                    // Remembers which prompt is shown so the ad result in onAddFlipCount can be
                    // tracked by type.
                    addCardType = 3
                }
            }
            in 4..5 -> enableCardFlip()
            3 -> {
                if (AppAnalytics.isEnabled()) {
                    enableCardFlip()
                } else {
                    disableCardFlip()
                    view?.setAddCardsText(activity?.getString(R.string.add_flip_count, 2) ?: "")
                    addCardType = 2
                }
            }
            2 -> enableCardFlip()
            1 -> {
                enableCardFlip()
                view?.autoFlipLastCard()
            }
            else -> {
                // All positive counts are matched above, so this branch is only reached for zero
                // or negative counts.
                if (remainingFlipCount <= 0) {
                    // The job is kept in reloadJob so stop() can cancel the pending reload; after
                    // 3000 ms it reloads on the main thread.
                    reloadJob = GlobalScope.launch {
                        delay(3000)
                        withContext(Dispatchers.Main) {
                            onCountdownEnd()
                        }
                    }
                }
            }
        }
    }

    /**
     * 配置翻牌状态
     */
    private fun enableCardFlip() {
        view?.showFlopCards()
        view?.setCanOpenCard(true)
    }

    private fun disableCardFlip() {
        // Locks the cards and hides the flop state before deciding whether to offer the add-flips
        // button.
        view?.setCanOpenCard(false)
        view?.hideFlopCards()
        // 展示添加次数按钮
        val isAdShow: Boolean = AdManager.AdManagerHolder.get().isRewardEnabled("lucky_card_add_count_reward")
        // The button appears only when the add-count reward placement is enabled, so without it
        // the board stays locked.
        view?.setAddFlipCountBtnVisible(isAdShow)
    }

    /**
     * 停止loading
     */
    private fun dismissLoadingDialog() {
        // Unlike stop(), this leaves the field set; the next showLoading releases it again before
        // replacing it.
        loadingDialog?.let {
            it.dismiss()
            it.release()
        }
    }

    /**
     * 翻牌数据加载回调
     */
    private val logicListener: LuckyCardModel.LoadCallback = object : LuckyCardModel.LoadCallback {
        override fun onDataLoaded(list: List<CardInfo>?, counter: Int, cdTime: Long) {
            dismissLoadingDialog()
            list?.let {
                // The cards are shuffled before display, so their on-screen order changes with
                // each load.
                view?.setFlipCardInfoList(it.shuffled())
            }
            remainingFlipCount = counter
            view?.setReduceText(luckyCardLogic?.data?.text ?: "")

            // cdTime is in seconds and the timer takes milliseconds, so 90 becomes 90000; during a
            // cooldown the card state is not updated.
            if (cdTime > 0) {
                view?.setCountTimerViewVisible(true)
                luckyCardLogic?.let {
                    if (it.hasNextPage) {
                        // The fast-forward button needs both a next page and an enabled
                        // reduce-cooldown placement.
                        val isOpen: Boolean = AdManager.AdManagerHolder.get().isRewardEnabled("lucky_card_reduce_cd_reward")
                        view?.setCdTimerBtnLlVisible(isOpen)
                    } else {
                        view?.setCdTimerBtnLlVisible(false)
                    }
                }
                view?.startCountTime(cdTime * 1000)
            } else {
                view?.setCountTimerViewVisible(false)
                // Without a cooldown the received counter directly decides the board state.
                updateCardState()
            }
        }
    }

    /**
     * logicListener is declared above this block, so it is already initialised when attached here.
     */
    init {
        TaskManager.EarnMoneyStateHolder.get().addListener(taskListener)
        luckyCardLogic?.listener = logicListener
    }
}
