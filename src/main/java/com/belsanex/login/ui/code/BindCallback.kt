/*
 * Handles the reply to a resend-code request for CodePresenter. A null or unsuccessful reply shows
 * an error and sets canResend again so the user can retry. Success stores the request details in
 * the shared ResendCountdown and restarts the countdown.
 */
package com.belsanex.login.ui.code

import com.belsanex.base.util.Logger
import com.belsanex.login.network.BindResponse
import com.belsanex.login.logic.ResendCountdown
import com.belsanex.login.manager.LoginManager
import com.ixnobex.feature.network.okhttp.HttpCallback as BaseRequest

internal class BindCallback(
    private val presenter: CodePresenter,
    private val areaCode: String,
    private val phone: String,
    private val token: String,
    private val bindToken: String
) : BaseRequest.ResponseCallback {


    override fun onResponseSuccess(response: Any?, request: Any?, fromCache: Boolean) {
        val resp = response as BindResponse?
        if (resp == null) {
            presenter.canResend = true
            return
        }
        if (!resp.isSuccess) {
            val message = resp.message
            val errMsg = LoginManager.getErrorMessage(presenter.activity, resp.code, message)
            presenter.showErrorMessage(errMsg)
            presenter.canResend = true
            return
        }
        // token goes into sessionKey. If the shared timer is still running, startCountdown() only
        // rebinds the tick listener and shows the current count.
        ResendCountdown.instance.setSession(areaCode, phone, token, bindToken)
        presenter.startCountdown()
    }

    override fun onResponseFailure(exception: Exception?, request: Any?) {
        Logger.error(exception)
        // An empty message makes showErrorMessage fall back to the generic error string.
        presenter.showErrorMessage("")
        presenter.canResend = true
    }

}
