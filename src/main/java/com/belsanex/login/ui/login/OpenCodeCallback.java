/*
 * Handles the reply to the bind request that LoginPresenter sends after getting a key. It holds
 * the nation code, phone, key and recaptcha needed to open the code screen. Each outcome clears
 * the presenter's requesting flag. Failures show an error on the login view, and success records
 * the session in ResendCountdown before opening the code activity.
 */
package com.belsanex.login.ui.login;

import android.text.TextUtils;

import com.belsanex.base.util.Logger;
import com.belsanex.login.R;
import com.belsanex.login.logic.ResendCountdown;
import com.belsanex.login.manager.LoginManager;
import com.belsanex.login.network.BindResponse;
import com.ixnobex.feature.network.okhttp.callback.ResponseCallback;

final class OpenCodeCallback implements ResponseCallback {

    final String nationCode;
    final String phone;
    final String key;
    final LoginPresenter presenter;
    final String recaptcha;

    OpenCodeCallback(LoginPresenter presenter, String area_code, String sendPhone, String key, String recaptcha) {
        this.presenter = presenter;
        this.nationCode = area_code;
        this.phone = sendPhone;
        this.key = key;
        this.recaptcha = recaptcha;
    }

    @Override
    public void onResponseSuccess(Object result, Object other, boolean fromEmptyCache) {
        BindResponse bindResponse = (BindResponse) result;
        // Cleared first, so every outcome, including a detached presenter, lets the next
        // sendPhoneCode run.
        presenter.requesting = false;
        if (bindResponse == null || presenter.activity == null) {
            // the presenter was detached, there is no screen left to show the error on
            if (presenter.activity == null) {
                return;
            }
            String sysErrorMsg = "";
            if (TextUtils.isEmpty(sysErrorMsg)) {
                sysErrorMsg = presenter.activity.getString(R.string.account_Login_Error);
            }
            if (presenter.view != null) {
                presenter.view.setPhoneErrMsg(sysErrorMsg);
            }
        } else if (bindResponse != null && !bindResponse.isSuccess()) {
            String errMsg = bindResponse.message;
            String sysErrorMsg = LoginManager.getErrorMessage(presenter.activity, bindResponse.code, errMsg);
            if (TextUtils.isEmpty(sysErrorMsg)) {
                sysErrorMsg = presenter.activity.getString(R.string.account_Login_Error);
            }
            if (presenter.view != null) {
                presenter.view.setPhoneErrMsg(sysErrorMsg);
            }
        } else {
            if (presenter.view != null) {
                // The session is stored before the code screen opens, and neither happens when no
                // view is attached.
                ResendCountdown.getInstance().setSession(nationCode, phone, key, recaptcha);
                presenter.view.openCodeActivity(nationCode, phone, key, recaptcha);
            }
        }
    }

    @Override
    public void onResponseFailure(Exception exception, Object other) {
        // Transport failures also clear requesting and, while the presenter is attached, show only
        // the generic login error.
        presenter.requesting = false;
        Logger.log(exception);
        // the presenter was detached, there is no screen left to show the error on
        if (presenter.activity == null) {
            return;
        }
        String sysErrorMsg = "";
        if (TextUtils.isEmpty(sysErrorMsg)) {
            sysErrorMsg = presenter.activity.getString(R.string.account_Login_Error);
        }
        if (presenter.view != null) {
            presenter.view.setPhoneErrMsg(sysErrorMsg);
        }
    }
}
