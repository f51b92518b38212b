/*
 * Drives a spin-wheel screen. It listens for task-info updates to show coin and cash balances, and
 * reads the wheel image and a list of ad thresholds from remote config. It then loads the spin
 * config, which starts loading the used-spin count. A spin checks the coin balance if the spin
 * costs coins and hands off to the spin controller. After each result it reloads the count, so ad
 * and button state stay current. onDestroy must run to detach the task and ad listeners and to
 * drop the activity.
 */
package com.belsanex.promotion.ui.frm

import android.app.Activity
import com.belsanex.ad.AdManager
import com.belsanex.analytics.AnalyticsClient
import com.belsanex.base.RunTime
import com.belsanex.base.ui.BasePresenter
import com.belsanex.base.ui.dialog.CoinsDialog
import com.belsanex.base.ui.dialog.LoadingDialog
import com.belsanex.base.util.Logger
import com.belsanex.storage.LocalStorage
import com.belsanex.promotion.spin.GoViewAd
import com.belsanex.promotion.spin.SpinConfig
import com.belsanex.promotion.spin.SpinCountLoader
import com.belsanex.promotion.spin.SpinController
import com.belsanex.promotion.turntable.data.model.Prize
import com.belsanex.task.TaskListListener
import com.belsanex.task.TaskManager
import com.belsanex.task.model.UserTaskInfo

class TurnFrmPresenterImpl(private var activity: Activity?,
                           iView: TurnFrmContract.TurnFrmView) : BasePresenter<TurnFrmContract.TurnFrmView>(iView),
    TurnFrmContract.TurnFrmPresenter {

    companion object {
        private const val TAG = "TurnFrmPresenter"
    }

    /**
     * Passes each task-info update to the view. A null info or a null field is passed on as null.
     */
    private val taskListener: TaskListListener = object : TaskListListener {
        override fun onTaskInfoUpdated(info: UserTaskInfo?) {
            super.onTaskInfoUpdated(info)
            view?.setCoinNum(info?.score?.toString())
            view?.setMoneyNum(info?.cash_show)
        }
    }

    /**
     * Both counts start at zero, so hasRemainCount stays false until the spin config and the count
     * loader have reported.
     */
    private var maxCount = 0
    private var spinCount = 0
    private var spinning = false
    private var userFee = false

    private var spinCountLoader: SpinCountLoader? = null
    private var spinConfig: SpinConfig? = null
    private var spinController: SpinController? = null

    private var loadingDialog: LoadingDialog? = null

    private var adSlot: String = ""
    /**
     * Fixed at ten seconds here. getRotateParams derives the total rotation from it.
     */
    private var rotateDuration: Long = 10000

    private var wheelImg: String = ""
    private var goViewAd: GoViewAd? = null

    private var msg: String = ""

    init {
        TaskManager.instance.addListener(taskListener)

        LocalStorage.init()
        val remoteConfig = LocalStorage.getRemoteConfig()
        wheelImg = remoteConfig.getString("wheel_img", "")

        // Entries that cannot be parsed, including ones with spaces, become -1 rather than being
        // dropped, so positions in the list are kept.
        val list = (remoteConfig.getString("go_view_ad", "1,2,3,4,5,6,7,8,9,10,11,12,13,14,15")).split(",").map{
            it.toIntOrNull()?:-1
        }
        if(RunTime.isDebug){
            Logger.debug(TAG, "go view ad list: ${list.toIntArray().contentToString()}" +
                ", wheel img: $wheelImg")
        }

        // GoViewAd keeps its own view reference, which loadAd later uses to mark the
        // remaining-count button finished.
        goViewAd = GoViewAd(view, list)
        msg = ""
    }

    override fun onDestroy() {
        // After this, showGoAd returns false and spin shows no coins dialog, because both check
        // activity for null.
        activity = null
        loadingDialog?.release()
        goViewAd?.let {
            AdManager.instance.removeListener(it.listener)
        }
        TaskManager.instance.removeListener(taskListener)
        super.onDestroy()
    }

    override fun hasRemainCount(): Boolean {
        return spinCount < maxCount
    }


    override fun refreshWheel() {

        // Loading the config chains into the count load. The task refresh updates balances through
        // taskListener.
        loadSpinConfig()
        TaskManager.refresh(TaskManager.instance)
        if(wheelImg.isNotEmpty()) {
            view?.setWheelImgSrc(wheelImg)
        }
    }


    /**
     * Fetches the used spin count for the slot, shows it, closes any loading dialog, then updates
     * the ad helper.
     */
    private fun loadAd(slot: String) {
        if (spinCountLoader == null) {
            spinCountLoader = SpinCountLoader()
        }

        spinCountLoader?.load(slot, null) { usedCount, _ ->
            spinCount = usedCount
            view?.setCount(spinCount, maxCount)
            loadingDialog?.dismiss()

            // With maxCount 10 and usedCount 10, the helper is marked finished. With usedCount 3,
            // canShow(3) decides between loadAd and preload(true).
            if (spinCount >= maxCount) {
                goViewAd?.let {
                    it.finished = true
                    it.view?.setRemainCountBtnFinished()
                }
            } else {
                goViewAd?.let {
                    if (it.canShow(spinCount)) {
                        it.loadAd()
                    } else {
                        it.preload(true)
                    }
                }
            }
        }
    }

    /**
     * Returns true when it started a reload behind a loading dialog. A null spinConfig does not
     * match the first branch, because null == false is false. It returns false when no count
     * loader exists yet or the count has already loaded.
     */
    override fun showRewardAd(): Boolean = when {
        spinConfig?.loaded == false -> {
            loadingDialog?.dismiss()
            // The old dialog is released before a new one is created, so only one is held.
            loadingDialog?.release()
            loadingDialog = LoadingDialog.create(activity)
            loadSpinConfig()
            true
        }
        spinCountLoader == null || spinCountLoader?.loaded == true -> false
        else -> {
            loadingDialog?.dismiss()
            loadingDialog?.release()
            loadingDialog = LoadingDialog.create(activity)
            loadAd(adSlot)
            true
        }
    }

    /**
     * Reuses a single SpinConfig instance.
     */
    private fun loadSpinConfig() {
        if (spinConfig == null) {
            spinConfig = SpinConfig()
        }

        spinConfig?.load {
            loadingDialog?.dismiss()

            view?.setQuickConst(spinConfig?.quickCoins)
            spinConfig?.let {
                adSlot = it.adSlot
                maxCount = it.maxCount

                // Must come after the adSlot and maxCount assignments, because the count callback
                // compares against maxCount.
                loadAd(adSlot)

                // A quick-spin cost of zero or less hides the quick-spin button.
                if (it.quickCoins <= 0) {
                    view?.hideQuickSpinBtn()
                }
            }
        }
    }

    /**
     * Returns false when there is no ad helper or the activity has been cleared.
     */
    override fun showGoAd():Boolean {
        val ad = goViewAd
        val currentActivity = activity

        if (ad != null && currentActivity != null) {
            return ad.show(spinCount, currentActivity, this)
        }
        return false
    }

    /**
     * Does nothing until both the spin config and the user's task info are available.
     */
    override fun spin(userFee: Boolean) {
        val quickCoins = spinConfig?.quickCoins
        val taskInfo = TaskManager.instance.getUserTaskInfo()
        val coins = taskInfo?.score

        if (quickCoins == null || coins == null) {
            return
        }

        // With a quick cost of 50 and 30 coins, the coins dialog opens instead of a spin. Free
        // spins skip this check.
        if (userFee && quickCoins > coins) {
            val currentActivity = activity

            currentActivity?.let{
                val coinsDialog = CoinsDialog(it)
                coinsDialog.setup()
                coinsDialog.show()
            }
            return
        }

        if (spinController == null) {
            spinController = SpinController()
        }

        // The first callback starts the rotation. The second stores the result message and
        // spinning flag for isSpinning and analytics, then reloads the count.
        spinController?.spin(adSlot, userFee, {
            view?.startRotateAnim()
        }, { msg, counted, spinning ->
            this@TurnFrmPresenterImpl.msg = msg
            this@TurnFrmPresenterImpl.spinning = spinning
            this@TurnFrmPresenterImpl.userFee = userFee

            if (counted) {
                // Post-increment: the view gets the count from before this spin. loadAd below then
                // overwrites spinCount with the loaded value.
                view?.setCount(spinCount++, maxCount)
            }

            loadAd(adSlot)
        })
    }

    /**
     * Finds the controller's prize in the config list by id and turns its position into 45-degree
     * steps, so index 2 gives 90. If ids repeat, the last match wins. With no config, no prize or
     * no match, it returns 90 with null.
     */
    override fun getTargetPrize(): Pair<Int, Prize?> {
        val t = spinController?.prize
        val config = spinConfig

        if (config == null || t == null) {
            return Pair(90, null)
        }

        var index = -1
        config.prizes?.forEachIndexed { i, prize ->
            if (prize.id == t.id) index = i
        }

        if(index >= 0)
            return Pair(index * 45, t)
        else
            return Pair(90, null)
    }

    override fun reportSpinResult(reward: Float, hasAd: Boolean) {

        val num = reward.toString()
        val status = if(hasAd){"have_ad"}else{"no_ad"}
        // The two events differ only in type, which is chosen by the fee flag saved from the last
        // spin result.
        if(userFee){
            AnalyticsClient.getInstance().track("lucky_spin_res", "type", "cost_go_spin", "count", spinCount, "reward", num , "status", status, "msg", msg)
        }else{
            AnalyticsClient.getInstance().track("lucky_spin_res", "type", "free_go_spin", "count", spinCount, "reward", num, "status", status, "msg", msg)
        }
    }

    override fun getRotateParams(): Pair<Float, Long> {
        // Uses integer division on milliseconds. 10000 ms gives 10 + 2 = 12 turns, which is 4320
        // degrees. Durations under 1000 ms still give two turns.
        return Pair(360F * ((rotateDuration / 1000) + 2), rotateDuration)
    }

    override fun isSpinning(): Boolean = spinning

    override fun isUserFee(): Boolean = userFee
}
