/*
 * Fills an oval progress view over about a minute of counting, then asks GameplayTaskLogic for a
 * reward and tracks up to three finished rounds. onPageLoaded and onAdRequest start a daemon Timer
 * that fires every 100 ms after a 1 s delay; each tick is posted through ThreadUtil.post, which
 * adds to mPlayTime and redraws the view, and at 600 ticks it stops and calls loadAd. The reward
 * callback updates mFinishedCount, ready and failCount, and in auto mode it restarts counting
 * until three rounds are done. Pausing goes through stopCount, which sets mNeedResume, and a later
 * onPageLoaded clears that flag. The companion keeps a weak reference to the most recently built
 * controller so the static onConfigurationChanged can move its view.
 */
package com.telteto.center.app.web.broswer.logic

import android.content.res.Configuration
import com.belsanex.base.util.Logger
import com.belsanex.base.util.ThreadUtil
import com.belsanex.task.logic.gameplay.GameplayTaskLogic
import com.telteto.center.app.R
import com.telteto.center.app.model.GameItem
import com.telteto.center.app.model.ModuleList
import com.telteto.center.app.web.BrowserSimpleActivity
import com.telteto.center.app.widget.OvalProgressView
import java.lang.ref.WeakReference
import java.util.Timer
import java.util.TimerTask

class GoldCoinController {

    var mProgressView: OvalProgressView? = null
    var mActivity: BrowserSimpleActivity? = null
    /**
     * Ticks counted in the current round, from 0 to 600; updateProgress shows mPlayTime / 600, so
     * 300 ticks draws 0.5.
     */
    var mPlayTime: Int = 0
    /**
     * Rewarded rounds. At 3, onAdRequest no longer starts the timer and a successful loadAd stops
     * it.
     */
    var mFinishedCount: Int = 0
    var mIsStarted: Boolean = false
    /**
     * Stays false until onPageLoaded; before that, onAdRequest marks mIsStarted and returns
     * without counting.
     */
    var active: Boolean = false
    var mGameItem: GameItem? = null
    var mModuleList: ModuleList? = null
    var loading: Boolean = false
    var autoMode: Boolean = true
    /**
     * Result of the last reward callback; when false, showAd loads again instead of going to the
     * play click.
     */
    var ready: Boolean = true
    var mIsDestroyed: Boolean = false
    var mIsTouched: Boolean = false
    var mIsTouchUp: Boolean = false
    var mNeedResume: Boolean = false

    private var timer: Timer? = null
    /**
     * Guards startTimer so a second call while counting does not start a second Timer.
     */
    var mIsCounting: Boolean = false
        private set
    /**
     * Consecutive failed loads; loadAd retries until this passes 3.
     */
    private var failCount: Int = 0

    /**
     * Posted 5 s after the last touch: counting pauses until the next touch (mNeedResume).
     */
    val mIdleRunnable = Runnable {
        stopCount()
    }

    private val resetRunnable: () -> Unit = {
        stop()
        mProgressView?.apply {
            progress = 0.0f
        }
    }

    /** The page loaded (or a touch resumed it): counting may start. */
    fun onPageLoaded() {
        active = true
        mNeedResume = false
        onAdRequest()
    }

    fun onAdRequest() {
        // Set before the checks, so it is true even when counting is refused.
        mIsStarted = true
        if (!active) return
        if (GameplayTaskLogic.getInstance().isTaskComplete()) return
        if (GameplayTaskLogic.getInstance().getUnReceiveCount() >= 3) return
        if (mFinishedCount >= 3) return

        // On a throwable the guard flag is cleared so the second startTimer call is not skipped; a
        // second throwable is not caught here.
        try {
            startTimer()
        } catch (throwable: Throwable) {
            Logger.error(throwable)
            System.gc()
            mIsCounting = false
            startTimer()
        }
    }

    private fun startTimer() {
        if (mIsCounting) return
        mIsCounting = true

        // A cancelled Timer cannot be scheduled again, so each start cancels the old one and
        // builds a new daemon Timer.
        timer?.cancel()
        timer = Timer(true)

        // Ticks every 100 ms; a full circle takes 600 ticks.
        timer?.schedule(object : TimerTask() {
            override fun run() {
                ThreadUtil.post(Runnable {
                    mPlayTime++
                    updateProgress()

                    // At 600 ticks (about 60 s after the first tick) the round ends: the counter
                    // resets, the timer stops, and a timer-triggered load begins with isClick
                    // false.
                    if (mPlayTime >= 600.0f) {
                        mPlayTime = 0
                        stop()
                        loadAd(false)
                    }
                })
            }
        }, 1000L, 100L)
    }

    /**
     * Cancels the timer without touching mNeedResume, unlike stopCount.
     */
    fun stop() {
        timer?.cancel()
        mIsCounting = false
    }

    /** Pauses counting; a later touch or page load resumes it. */
    fun stopCount() {
        // mNeedResume is set only if counting was running, so pausing an idle controller does not
        // mark it for resume.
        if (mIsCounting) {
            mNeedResume = true
        }
        stop()
    }

    private fun updateProgress() {
        mProgressView?.progress = mPlayTime / 600.0f
    }

    /**
     * Retries on failure with the same isClick. The first failure sets failCount to 1, and so on;
     * the fourth failure makes it 4, resets it to 0 and gives up, so one run makes at most four
     * attempts.
     */
    private fun loadAd(isClick: Boolean) {
        loading = true

        GameplayTaskLogic.getInstance().setRewardCallback(mActivity) { success ->
            loading = false
            ready = success

            if (success) {
                failCount = 0

                // failCount is already cleared, but a destroyed controller changes neither its
                // count nor its view.
                if (mIsDestroyed) return@setRewardCallback

                mFinishedCount++
                if (mFinishedCount >= 3) {
                    stop()
                }

                mProgressView?.updateImages(mFinishedCount)
                mProgressView?.apply {
                    step = 0
                    scaleUp()
                }

                // Only a timer-triggered load in auto mode returns here. onAdRequest restarts
                // the timer only if active and all limits still allow it.
                if (autoMode && !isClick) {
                    onAdRequest()
                    return@setRewardCallback
                }

                // Once three rounds are done, the progress is not redrawn.
                if (mFinishedCount < 3) {
                    updateProgress()
                }

                // A load started from showAd with ready false ends here and shows straight away.
                if (isClick) {
                    showAd()
                }
            } else {
                if (mIsDestroyed) return@setRewardCallback

                failCount++
                if (failCount > 3) {
                    failCount = 0
                    return@setRewardCallback
                }

                loadAd(isClick)
            }
        }
    }

    /**
     * Uses the loaded reward when ready; otherwise it loads with isClick true, and the success
     * path calls back into showAd.
     */
    fun showAd() {
        if (!ready) {
            loadAd(true)
        } else {
            GameplayTaskLogic.getInstance().handlePlayClick(
                mFinishedCount,
                mActivity,
                this::stop,
                this::clearGoldCoin,
                mGameItem?.gameId,
                mGameItem?.gameName
            )
        }
    }

    /**
     * Empties all three coin images and clears a full progress bar. Setting the count back to 0
     * lets onAdRequest count again.
     */
    private fun clearGoldCoin() {
        mProgressView?.apply {
            topImage.setImageResource(R.drawable.task_goldcoin_empty)
            centerImage.setImageResource(R.drawable.task_goldcoin_empty)
            bottomImage.setImageResource(R.drawable.task_goldcoin_empty)
            if (progress >= 1.0f) {
                progress = 0.0f
            }
        }
        mFinishedCount = 0
    }

    companion object {
        /** The controller of the game screen on top, for relayout on rotation. */
        private var sCurrent: WeakReference<GoldCoinController>? = null

        @JvmStatic
        fun isAdAvailable(): Boolean = GameplayTaskLogic.getInstance().checkDialogState()

        @JvmStatic
        fun destroyAd() {
            GameplayTaskLogic.getInstance().dismissDialog()
        }

        /** The screen rotated: the ball goes back to its edge for the new orientation. */
        @JvmStatic
        fun onConfigurationChanged() {
            // Returns if no controller has been built, it has been collected, or it has no view.
            val view = sCurrent?.get()?.mProgressView ?: return
            val orientation = view.resources.configuration.orientation
            view.screenOrientation = orientation
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                view.placeAtRightEdge()
            } else {
                view.placeAtLeftEdge()
            }
        }
    }

    init {
        // Each new controller replaces the last one; the weak reference does not keep it alive.
        sCurrent = WeakReference(this)
    }

    /** The task state changed: the ball shows the finished rounds again. */
    class TaskUpdateCallback(private val controller: GoldCoinController) : () -> Unit {
        override fun invoke() {
            if (controller.mIsDestroyed) return
            // Replaces the local count with the one from GameplayTaskLogic instead of adding to
            // it.
            controller.mFinishedCount = GameplayTaskLogic.getInstance().getFinishedCount()
            controller.mProgressView?.updateImages(controller.mFinishedCount)
        }
    }

    class ProgressClickListener(
        private val controller: GoldCoinController,
        private val activity: BrowserSimpleActivity?
    ) : OvalProgressView.OnCustomClickListener {

        /**
         * Only a reported click shows the reward and hides the activity's oval mask.
         */
        override fun onCustomClick(isClicked: Boolean) {
            if (isClicked) {
                controller.showAd()
                activity?.hideOvalMask()
            }
        }
    }
}
