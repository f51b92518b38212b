/*
 * Sends the confirmed number to the task service and maps the reply onto the view's bindSuccess or
 * bindError, reporting each outcome through RedeemManager. submitNumber builds its parameters from
 * the base params, the scene code, the number and then the common params, and sends them through
 * TaskRequest. Only status 1 counts as success, and it also marks the Paytm bind in
 * EarnMoneyStateHolder. Two known error statuses have their own messages, and every other status
 * gets the generic one. A null response is reported with status -2 and a request failure with -1.
 */
package com.belsanex.task.ui.paytm

import android.app.Activity
import com.belsanex.analytics.report.RedeemManager
import com.belsanex.task.R
import com.belsanex.base.RunTime
import com.belsanex.base.ui.BasePresenter
import com.belsanex.base.util.Logger
import com.belsanex.base.util.Logger.LogTag
import com.belsanex.network.base.ParamsBuilder
import com.belsanex.task.EarnMoneyStateHolder
import com.belsanex.task.api.TaskRequest
import com.belsanex.task.api.TaskResponse
import com.belsanex.task.util.TaskParamsHelper
import com.ixnobex.feature.network.okhttp.BaseRequest
import com.ixnobex.feature.network.okhttp.HttpClientFactory
import com.ixnobex.feature.network.okhttp.HttpRequest

class PaytmPresenter(private var activity: Activity?, view: PaytmContract.PaytmView) : BasePresenter<PaytmContract.PaytmView>(view), PaytmContract.PaytmActions {


    override fun submitNumber(number: String) {
        val sceneCode = TaskRequest.getSceneCode()
        val callback = object : BaseRequest.ResponseCallback<TaskResponse> {
            override fun onResponseSuccess(response: TaskResponse?, tag: Any?, fromCache: Boolean) {
                if (null != response) {
                    Logger.debug(logTag, "onResponseSuccess status:" + response.status + " , msg:" + response.msg)
                    // For example, a reply with status 1 binds the number and closes the screen. A
                    // status equal to getStatusPaytmError55 shows paytm_error_55 and reports the
                    // server's msg.
                    if (response.status == 1) {
                        EarnMoneyStateHolder.Companion.EarnMoneyStateHolderInner.instance.onPaytmBound()
                        showSuccess(response.status)
                    } else if (response.status == TaskResponse.getStatusPaytmError50()) {
                        showError(R.string.paytm_error_50, response.status, response.msg)
                    } else if (response.status == TaskResponse.getStatusPaytmError55()) {
                        showError(R.string.paytm_error_55, response.status, response.msg)
                    } else {
                        showError(R.string.info_error_tips, response.status, response.msg)
                    }
                } else {
                    Logger.error(logTag, "onResponseSuccess fail")
                    showError(R.string.info_error_tips, -2, null)
                }
            }

            override fun onResponseFailure(error: Exception?, tag: Any?) {
                Logger.error(logTag, "onResponseFailure :" + error?.message)
                showError(R.string.info_error_tips, -1, error?.message)
            }
        }
        val builder = HttpRequest.RequestBuilder<TaskResponse>()
        // Only the host depends on the debug flag; the path is the same for both builds.
        if (RunTime.isDebug) {
            builder.host = "http://203.0.113.10:7212/"
            builder.path = "user/set_info"
        } else {
            builder.host = "https://api.service.example/vapi/nemo_activity/"
            builder.path = "user/set_info"
        }
        builder.callback = callback
        val params: MutableMap<String, String> = ParamsBuilder.getBaseParams()
        // The number is sent under the "paytm" key, next to the scene code read at the start of
        // the call.
        params["scene_code"] = sceneCode
        params["paytm"] = number
        TaskParamsHelper.appendCommonParams(params)

        builder.params = params
        builder.method = 2
        builder.client = HttpClientFactory.getClient()
        TaskRequest(builder, "user/set_info").sendRequest()
    }

    /**
     * Dropping the activity reference after the base destroy keeps a late response from holding
     * the finished screen.
     */
    override fun destroy() {
        super.destroy()
        activity = null
    }

    /**
     * The view is reached through a safe call, so the success report is still sent when no view is
     * attached.
     */
    private fun showSuccess(status: Int?) {
        view?.bindSuccess()
        RedeemManager.reportSubmitPaytm(1, status, null)
    }

    /**
     * The error report uses outcome code 2, where success uses 1, and passes along the status and
     * message from the reply or the failure.
     */
    private fun showError(errorId: Int, status: Int?, msg: String?) {
        view?.bindError(errorId)
        RedeemManager.reportSubmitPaytm(2, status, msg)
    }

    companion object {
        private var logTag = LogTag("PaytmPresenter")
    }
}
