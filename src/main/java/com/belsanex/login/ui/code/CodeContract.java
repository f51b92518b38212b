/*
 * Defines the two sides of the SMS-code screen. The presenter calls the View methods to update the
 * countdown, the error text and the code field, or to close with success. The activity calls the
 * Presenter methods to request, resend and submit codes.
 */
package com.belsanex.login.ui.code;

import android.content.Intent;

import androidx.annotation.Nullable;

import com.belsanex.base.ui.BasePresenter2;
import com.belsanex.base.ui.BaseView;

public interface CodeContract {

    interface View extends BaseView<Presenter> {

        void setResendCodeTime(int second);

        void showCanResend();

        void showErrMsg(String msg);

        void clearVerifyCode();

        void setMsgCode(String msgCode);

        void closeUiAndOk();
    }

    interface Presenter extends BasePresenter2<View> {

        void handleActivityResult(int requestCode, int resultCode, @Nullable Intent data);

        void submitVerifyCode(String verifyCode);

        void requestSmsCode(String phone, String nationCode, String key, String recaptcha, boolean isBindPhone);

        void resendCode();
    }
}
