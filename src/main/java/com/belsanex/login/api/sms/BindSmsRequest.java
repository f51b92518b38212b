/*
 * Posts the phone, area code, SMS code and session token to account/sms/bind and parses the reply
 * as a UserResponse. The token is what sets this apart from LoginSmsRequest, which sends the other
 * three fields. Any null value is left out of the body by AccountRequest.
 */
package com.belsanex.login.api.sms;

import com.belsanex.login.api.AccountRequest;
import com.belsanex.login.network.UserResponse;

/**
 * Binds the phone to the logged-in user (token) with the SMS code; the reply carries the user.
 */
public final class BindSmsRequest extends AccountRequest<UserResponse> {

    private BindSmsRequest(boolean debug, String phone, String areaCode, String code, String token, com.ixnobex.feature.network.okhttp.callback.ResponseCallback<?> callback) {
        super(debug, "account/sms/bind",
                params("phone", phone, "area_code", areaCode, "code", code, "token", token),
                callback, UserResponse.class);
    }

    public static BindSmsRequest create(boolean debug, String phone, String areaCode, String code, String token, com.ixnobex.feature.network.okhttp.callback.ResponseCallback<?> callback) {
        return new BindSmsRequest(debug, phone, areaCode, code, token, callback);
    }
}
