package com.belsanex.task.logic

import com.belsanex.task.api.AmountMenuResponse
import com.belsanex.task.model.WithdrawItem
import com.ixnobex.feature.network.okhttp.HttpCallback
import com.ixnobex.feature.network.okhttp.callback.ResponseCallback

/**
 * Receives the withdraw amount menu (cashout/amount_menu) for a withdraw screen and hands the
 * amounts to it: the newer screen listens through [listener], the older one through [callback].
 * A failed or unsuccessful reply asks the screen to show its refresh row.
 */
class WithdrawLogic {

    @JvmField
    var listener: Listener? = null
    @JvmField
    var callback: AmountCallback? = null

    interface Listener {
        fun onAmountOptionsLoaded(itemData: List<WithdrawItem>?)
        fun onAmountOptionsFailed()
    }

    interface AmountCallback {
        fun showAmountOptions(list: List<WithdrawItem>?)
        fun showRefreshing()
    }

    internal fun onLoaded(response: AmountMenuResponse?) {
        if (response == null || !response.isSuccess) {
            onFailed()
            return
        }
        listener?.onAmountOptionsLoaded(response.data)
        callback?.showAmountOptions(response.data)
    }

    internal fun onFailed() {
        listener?.onAmountOptionsFailed()
        callback?.showRefreshing()
    }

    /** The reply callback of the amount-menu request. */
    open class Callback(private val logic: WithdrawLogic) : ResponseCallback<AmountMenuResponse> {
        override fun onResponseSuccess(data: AmountMenuResponse?, request: Any?, fromCache: Boolean) {
            logic.onLoaded(data)
        }

        override fun onResponseFailure(e: Exception?, request: Any?) {
            logic.onFailed()
        }
    }

    /** The same, as the older screen's HttpCallback.Listener. */
    class AmountMenuListener(logic: WithdrawLogic) : Callback(logic), HttpCallback.Listener<AmountMenuResponse>
}
