package com.belsanex.login.network;

import com.belsanex.login.api.AccountRequest;

/**
 * Asks for the session key the SMS-code request needs; the reply is a {@link LoginResponse}.
 */
public final class TokenRequest extends AccountRequest<LoginResponse> {

    private TokenRequest(boolean debug, com.ixnobex.feature.network.okhttp.callback.ResponseCallback<?> callback) {
        super(debug, "account/token", params(), callback, LoginResponse.class);
    }

    public static TokenRequest create(boolean debug, com.ixnobex.feature.network.okhttp.callback.ResponseCallback<?> callback) {
        return new TokenRequest(debug, callback);
    }
}
