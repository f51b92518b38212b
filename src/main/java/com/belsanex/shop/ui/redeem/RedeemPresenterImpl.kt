/*
 * Decides whether the selected goods can be redeemed, and submits the redemption order. A task
 * listener registered at construction compares the user's score with the goods price and records
 * the result in canSubmit. submitEmail validates the email and uses the submitting flag and a
 * loading dialog to block repeat orders. It reports the server result in a result dialog and an
 * analytics event. setGoods should come before task info arrives, since the listener ignores info
 * without goods, and onDetach unregisters the listener and drops the activity.
 */
package com.belsanex.shop.ui.redeem

import com.belsanex.shop.R
import android.app.Activity
import com.belsanex.analytics.AnalyticsClient
import com.belsanex.base.ui.BasePresenter
import com.belsanex.base.ui.dialog.LoadingDialog
import com.belsanex.base.util.Logger
import com.belsanex.base.util.PackageUtil
import com.belsanex.network.NetworkApi
import com.belsanex.network.model.Goods
import com.belsanex.shop.ui.dialog.RedeemResultDialog
import com.belsanex.task.TaskListListener
import com.belsanex.task.TaskManager
import com.belsanex.task.model.UserTaskInfo
import com.ixnobex.library.base.AppContextHolder as ContextHolder

class RedeemPresenterImpl(private var activity: Activity?, iView: RedeemContract.RedeemView)
    : BasePresenter<RedeemContract.RedeemView>(iView), RedeemContract.RedeemPresenter {
    /**
     * Set by setGoods; while it is null, both the listener and submitEmail do nothing.
     */
    private var goods: Goods? = null
    /**
     * Only the listener sets this. It starts false, so submitEmail ignores taps until the score
     * check passes or the price is empty.
     */
    private var canSubmit = false

    private var loadingDialog: LoadingDialog? = null

    /**
     * True from showing the loading dialog until the network callback or a failed email check, so
     * repeated taps do not send duplicate orders.
     */
    private var submitting = false

    private val taskListener: TaskListListener = object : TaskListListener {
        override fun onUserTaskInfo(info: UserTaskInfo?) {
            super.onUserTaskInfo(info)
            if(goods == null) {
                return
            }

            val currentGoods = goods!!
            val goodsExchangeMoney = currentGoods.price

            // A null or empty price needs no score check, so submission unlocks right away.
            if(goodsExchangeMoney.isNullOrEmpty()) {
                showCanSubmit()
                return
            }

            // A null info leaves canSubmit and the button unchanged.
            if (info != null) {
                try {
                    // price is a String; a non-numeric value throws, is logged, and leaves the
                    // state as it was. Example: price "500" with score 600 unlocks; with score 300
                    // it shows the not-enough-money text and the disabled background.
                    val goodsMoney = goodsExchangeMoney.toLong()
                    if(info.score >= goodsMoney) {
                        showCanSubmit()
                    } else {
                        canSubmit = false
                        view?.setBottomBtnText(ContextHolder.getContext()?.getString(R.string.not_enough_money))
                        view?.setBottomBtnBg(R.drawable.unenable_btn_bg)
                    }
                } catch (e: Exception) {
                    Logger.logException(e)
                }
            }

        }
    }

    init {
        // Stays registered for the presenter's lifetime and is removed only in onDetach.
        TaskManager.Companion.Holder.getInstance().addListener(taskListener)
    }

    override fun setGoods(goods: Goods?) {
        this.goods = goods

        val presentGoods = this.goods
        if(presentGoods != null) {
            view?.setCardFee(presentGoods.price)
            view?.setCardName(presentGoods.name)
        }

    }

    override fun requestTaskInfo() {
        TaskManager.loadUserTaskInfo(TaskManager.Companion.Holder.getInstance())
    }

    override fun onDetach() {
        TaskManager.Companion.Holder.getInstance().removeListener(taskListener)
        loadingDialog?.dismiss()
        loadingDialog = null
        activity = null
        super.onDetach()
    }

    override fun submitEmail(email: String?) {
        if(email.isNullOrEmpty()) {
            return
        }

        if(goods == null) {
            return
        }

        if(!canSubmit) {
            return
        }

        // A quick check before the loading dialog. "a@" splits into ["a", ""] and is rejected,
        // while "a@b@c" passes here and is left to PackageUtil.isValidEmail.
        if(!email.contains("@") || email.split("@")[1].isEmpty()) {
            view?.setEmailErrMsg(ContextHolder.getContext()?.getString(R.string.invalid_email))
            return
        }

        if(submitting) {
            return
        }

        // The dialog is shown before the full email check, so the failure branch below must
        // dismiss it and clear submitting.
        loadingDialog = LoadingDialog.show(activity)
        submitting = true

        if(!PackageUtil.isValidEmail(email)) {
            submitting = false
            loadingDialog?.dismiss()
            view?.setEmailErrMsg(ContextHolder.getContext()?.getString(R.string.invalid_email))
            return
        }

        NetworkApi.submitGoodsOrder(goods?.sku, email, goods?.id) {
            loadingDialog?.dismiss()
            submitting = false

            val res = it != null && it.isSuccess
            // -2 marks a missing response in the analytics event; res is logged as 1 for success
            // and 2 otherwise.
            val status = it?.status ?: -2
            val msg = it?.msg
            AnalyticsClient.getInstance().track(
                    "redeem_submit",
                    "time",
                    System.currentTimeMillis(),
                    "res",
                    if(res) 1 else 2,
                    "status",
                    status,
                    "msg",
                    msg,
                    "num",
                    goods?.price,
                    "email",
                    email)

            // A null response is treated as no connection and reported with the no_internet
            // message.
            if(it == null) {
                showRedeemFailDialog(ContextHolder.getContext().getString(R.string.no_internet))
                return@submitGoodsOrder
            }
            if(it.isSuccess) {
                // Type 2 is the success form; the dialog is skipped if the activity was already
                // detached.
                activity?.let { currentActivity ->
                    val dialog = RedeemResultDialog(currentActivity)
                    dialog.setType(2)
                    dialog.showDialog()
                }
                TaskManager.Companion.Holder.getInstance().refresh(true)
            } else {
                showRedeemFailDialog(it.msg)
            }
        }
    }

    private fun showRedeemFailDialog(tip: String?) {
        activity?.let { currentActivity ->
            val dialog = RedeemResultDialog(currentActivity)
            // Type 1 is the failure form, titled with the server message or the no-internet text.
            dialog.setType(1)
            dialog.mTitleTv.text = tip
            dialog.showDialog()
        }
    }

    private fun showCanSubmit() {
        // Unlocks submission and reveals the email row; reached when the score covers the price or
        // the price is empty.
        canSubmit = true
        view?.setBottomBtnText(ContextHolder.getContext()?.getString(R.string.redeem))
        view?.setBottomBtnBg(R.drawable.theme_green_btn_bg)
        view?.showEmailLl()
    }
}
