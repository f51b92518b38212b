package com.telteto.center.app.web.broswer.logic

import com.belsanex.base.util.Logger
import com.belsanex.base.util.ThreadUtil
import com.belsanex.task.logic.gameplay.GameplayTaskLogic
import com.telteto.center.app.R
import com.telteto.center.app.model.GameItem
import com.telteto.center.app.model.ModuleList
import com.telteto.center.app.web.BrowserSimpleActivity
import com.telteto.center.app.widget.OvalProgressView
import java.util.Timer
import java.util.TimerTask

/**
 * Drives the oval progress for gold coins. Each full circle loads an ad, and a successful load
 * adds one coin. At three coins the timer stops, until clearGoldCoin resets the count.
 */
class GoldCoinController {

    var progressView: OvalProgressView? = null
    var activity: BrowserSimpleActivity? = null
    var progress: Int = 0
    var clickCount: Int = 0
    var requested: Boolean = false
    var active: Boolean = false
    var gameItem: GameItem? = null
    var moduleList: ModuleList? = null
    var loading: Boolean = false
    var autoMode: Boolean = true
    var ready: Boolean = true
    var finished: Boolean = false

    private var timer: Timer? = null
    private var timerRunning: Boolean = false
    private var failCount: Int = 0

    /**
     * Clearing active makes every later onAdRequest return early, so the timer cannot restart.
     */
    val stopRunnable = Runnable {
        active = false
        stop()
    }

    private val resetRunnable: () -> Unit = {
        stop()
        progressView?.apply {
            setProgress(0.0f)
        }
    }

    fun onAdRequest() {
        // Set before the guards, so the request is recorded even when no timer starts.
        requested = true
        if (!active) return
        if (GameplayTaskLogic.getInstance().isTaskComplete()) return
        if (GameplayTaskLogic.getInstance().getUnReceiveCount() >= 3) return
        if (clickCount >= 3) return

        try {
            startTimer()
        } catch (throwable: Throwable) {
            Logger.error(throwable)
            System.gc()
            timerRunning = false
            startTimer()
        }
    }

    private fun startTimer() {
        // Prevents a second schedule while one is running. stop() clears the flag.
        if (timerRunning) return
        timerRunning = true

        timer?.cancel()
        // A cancelled Timer cannot be reused, so a new one is made. The daemon flag keeps its
        // thread from holding the process open.
        timer = Timer(true)

        // Ticks every 100 ms; a full circle takes 600 ticks.
        timer?.schedule(object : TimerTask() {
            override fun run() {
                // Progress and the view are changed inside the posted Runnable, not on the timer
                // thread.
                ThreadUtil.post(Runnable {
                    progress++
                    updateProgress()

                    // 600 ticks of 100 ms is 60 s after the 1 s initial delay. Progress goes back
                    // to 0 before loading, so the next circle starts empty.
                    if (progress >= 600.0f) {
                        progress = 0
                        stop()
                        loadAd(false)
                    }
                })
            }
        }, 1000L, 100L)
    }

    fun stop() {
        timer?.cancel()
        timerRunning = false
    }

    private fun updateProgress() {
        // For example, progress 300 gives 0.5, half a circle.
        progressView?.setProgress(progress / 600.0f)
    }

    private fun loadAd(isClick: Boolean) {
        loading = true

        GameplayTaskLogic.getInstance().setRewardCallback(activity) { success ->
            loading = false
            ready = success

            if (success) {
                failCount = 0

                if (finished) return@setRewardCallback

                clickCount++
                if (clickCount >= 3) {
                    stop()
                }

                progressView?.updateImages(clickCount)
                progressView?.apply {
                    setStep(0)
                    scaleUp()
                }

                // Only a timer-triggered load in manual mode returns here. onAdRequest restarts
                // the timer only if active and all limits still allow it.
                if (!autoMode && !isClick) {
                    onAdRequest()
                    return@setRewardCallback
                }

                if (clickCount < 3) {
                    updateProgress()
                }

                if (isClick) {
                    showAd()
                }
            } else {
                if (finished) return@setRewardCallback

                // The first failure plus three retries makes four attempts at most. The counter is
                // then zeroed so a later load gets its own retries.
                failCount++
                if (failCount > 3) {
                    failCount = 0
                    return@setRewardCallback
                }

                loadAd(isClick)
            }
        }
    }

    fun showAd() {
        if (!ready) {
            // isClick=true makes a successful load call showAd again.
            loadAd(true)
        } else {
            GameplayTaskLogic.getInstance().handlePlayClick(
                clickCount,
                activity,
                this::stop,
                this::clearGoldCoin,
                gameItem?.gameId,
                gameItem?.gameName
            )
        }
    }

    private fun clearGoldCoin() {
        progressView?.apply {
            mTopImg.setImageResource(R.drawable.task_goldcoin_empty)
            mCenterImg.setImageResource(R.drawable.task_goldcoin_empty)
            mBottomImg.setImageResource(R.drawable.task_goldcoin_empty)
            // The ring is cleared only when it is full, so a partial circle keeps its progress.
            if (getProgress() >= 1.0f) {
                setProgress(0.0f)
            }
        }
        // With the count back below 3, onAdRequest can start the timer again.
        clickCount = 0
    }

    companion object {
        @JvmStatic
        val isAdAvailable: Boolean
            get() = GameplayTaskLogic.getInstance().checkDialogState()

        @JvmStatic
        fun destroyAd() {
            GameplayTaskLogic.getInstance().dismissDialog()
        }
    }

    class OvalMaskListener(
        private val controller: GoldCoinController,
        private val activity: BrowserSimpleActivity?
    ) : OvalProgressView.OnCustomClickListener {

        override fun onCustomClick(isClicked: Boolean) {
            if (isClicked) {
                controller.showAd()
                activity?.hideOvalMask()
            }
        }
    }
}
