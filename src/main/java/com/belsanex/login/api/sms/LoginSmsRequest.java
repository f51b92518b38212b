/*
 * Posts the phone, area code and SMS code to account/sms/login and parses the reply as a
 * UserResponse. AccountRequest drops any null field from the POST body rather than sending it as
 * empty, so the server receives no such parameter.
 */
package com.belsanex.login.api.sms;

import com.belsanex.login.api.AccountRequest;
import com.belsanex.login.network.UserResponse;

/**
 * Logs in with the SMS code sent to the phone; the reply carries the user.
 */
public final class LoginSmsRequest extends AccountRequest<UserResponse> {

    private LoginSmsRequest(boolean debug, String phone, String areaCode, String code, com.ixnobex.feature.network.okhttp.callback.ResponseCallback<?> callback) {
        super(debug, "account/sms/login",
                params("phone", phone, "area_code", areaCode, "code", code), callback, UserResponse.class);
    }

    public static LoginSmsRequest create(boolean debug, String phone, String areaCode, String code, com.ixnobex.feature.network.okhttp.callback.ResponseCallback<?> callback) {
        return new LoginSmsRequest(debug, phone, areaCode, code, callback);
    }
}
