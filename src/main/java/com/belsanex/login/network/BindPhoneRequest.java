package com.belsanex.login.network;

import com.belsanex.login.api.AccountRequest;

/**
 * Has the server send an SMS code to the phone (area code + number) for the session key; the
 * reply is a {@link BindResponse}.
 */
public final class BindPhoneRequest extends AccountRequest<BindResponse> {

    private BindPhoneRequest(boolean debug, String phone, String areaCode, String key, String extra, com.ixnobex.feature.network.okhttp.callback.ResponseCallback<?> callback) {
        super(debug, "account/sms/send",
                params("phone", phone, "area_code", areaCode, "key", key, "extra", extra),
                callback, BindResponse.class);
    }

    public static BindPhoneRequest create(boolean debug, String phone, String areaCode, String key, String extra, com.ixnobex.feature.network.okhttp.callback.ResponseCallback<?> callback) {
        return new BindPhoneRequest(debug, phone, areaCode, key, extra, callback);
    }
}
