/*
 * Presenter for the slot screen. onStart loads the slot config (symbols, free pulls left, fee) and
 * follows the user's coin score through TaskManager. A free or paid pull sets spinning, starts the
 * reel and asks the server to draw. The reel then stops on the returned index, and onSpinFinished
 * clears spinning and reloads the credited coins. share builds a plain-text send chooser.
 */
package com.belsanex.slot.ui.slot

import android.app.Activity
import android.content.Intent
import com.belsanex.base.ui.BasePresenter
import com.belsanex.base.util.ToastUtil
import com.belsanex.network.NetworkApi
import com.belsanex.network.model.SlotInfo
import com.belsanex.promotion.R
import com.belsanex.task.TaskListListener
import com.belsanex.task.TaskManager
import com.belsanex.task.model.UserTaskInfo

/**
 * The slot machine: free pulls per day and paid pulls for coins; each pull is drawn and credited
 * by the server (slot/info, slot/spin), the reels stop on the symbol it picked.
 */
class SlotPresenterImpl(private var activity: Activity?, view: SlotContract.SlotView) :
    BasePresenter<SlotContract.SlotView>(view), SlotContract.SlotPresenter {

    /**
     * Only onTaskInfoUpdated is overridden: each user-info load writes the score to the coin
     * label. It is added in onStart and removed in onStop and onDestroy.
     */
    private val taskListener = object : TaskListListener {
        override fun onTaskInfoUpdated(info: UserTaskInfo?) {
            info?.score?.let { this@SlotPresenterImpl.view?.setCoinNum(it.toString()) }
        }
    }

    private var info: SlotInfo? = null
    /**
     * True from spin until onSpinFinished. While it is true, a second pull and Back are both
     * ignored.
     */
    private var spinning = false

    override fun onStart() {
        TaskManager.getInstance().addListener(taskListener)
        // refresh(false) re-sends a loaded state, or loads it if missing, so the coin label fills
        // in at once.
        TaskManager.getInstance().refresh(false)
        NetworkApi.request({ slotInfo("88") }) { entry ->
            val data = entry?.data
            // On failure info keeps its old value (null on the first load), and the pull buttons
            // stay inert.
            if (entry?.isSuccess() != true || data == null) {
                ToastUtil.show(activity, R.string.slot_load_failed)
                return@request
            }
            info = data
            view?.initWheel(data.items.orEmpty())
            onSpinCountChanged(data.count)
            activity?.let {
                view?.setSlotTip(it.getString(R.string.slot_tip))
                view?.setSlotShareBtnText(it.getString(R.string.slot_share))
                view?.setSlotInviteBtnText(it.getString(R.string.slot_invite))
                if (data.fee > 0) view?.setFeeBtnText(it.getString(R.string.slot_fee, data.fee.toString()))
            }
            // With no positive fee there are no paid pulls, so the fee button goes away.
            if (data.fee <= 0) view?.hideFeeBtn()
        }
    }

    override fun onStop() {
        TaskManager.getInstance().removeListener(taskListener)
    }

    override fun onBackPressed() {
        if (!spinning) activity?.finish()
    }

    override fun onSpinButtonClick() {
        val current = info ?: return
        if (current.count <= 0) {
            ToastUtil.show(activity, R.string.slot_no_spins)
            return
        }
        spin(false)
    }

    override fun onFeeButtonClick() {
        val current = info ?: return
        // An unknown score counts as 0. For example, a score of 50 against a fee of 100 gets the
        // no-coins toast.
        val score = TaskManager.getInstance().getUserTaskInfo()?.score ?: 0
        if (score < current.fee) {
            ToastUtil.show(activity, R.string.slot_no_coins)
            return
        }
        spin(true)
    }

    private fun spin(fee: Boolean) {
        if (spinning) return
        spinning = true
        // The reel turns while the request is in flight. Both outcomes end it through startScroll.
        view?.startJustScroll()
        NetworkApi.request({ slotSpin(if (fee) 1 else 0, "88") }) { entry ->
            val data = entry?.data
            if (entry?.isSuccess() == true && data != null) {
                onSpinCountChanged(data.count)
                view?.startScroll(data.index)
            } else {
                // The server's message is preferred over the generic load-failed text.
                ToastUtil.show(activity, entry?.msg ?: activity?.getString(R.string.slot_load_failed))
                view?.startScroll(-1)
            }
        }
    }

    override fun onSpinCountChanged(spinCount: Int?) {
        // A null count is stored and shown as 0, which blocks further free pulls.
        info?.count = spinCount ?: 0
        view?.setBtnInfo((spinCount ?: 0).toString())
    }

    override fun onSpinFinished(rewardIndex: Int, rewardCount: Int) {
        spinning = false
        if (rewardIndex >= 0) {
            activity?.let { ToastUtil.show(it, it.getString(R.string.slot_won, rewardCount.toString())) }
            // The server has already credited the prize, so the user info is reloaded to show the
            // new coins.
            TaskManager.getInstance().refresh(true)
        }
    }

    override fun onShareButtonClick() = share(R.string.slot_share_text)

    override fun onInviteButtonClick() = share(R.string.slot_invite_text)

    private fun share(textRes: Int) {
        // Without an activity, nothing is shared.
        val host = activity ?: return
        val send = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, host.getString(textRes))
        host.startActivity(Intent.createChooser(send, null))
    }

    override fun onDestroy() {
        TaskManager.getInstance().removeListener(taskListener)
        // activity is set to null, so later activity?. calls and the share path do nothing.
        activity = null
        super.onDestroy()
    }
}
