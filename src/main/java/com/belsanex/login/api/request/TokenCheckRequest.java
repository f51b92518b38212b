package com.belsanex.login.api.request;

import com.belsanex.login.api.AccountRequest;
import com.belsanex.login.network.UserResponse;

/**
 * Asks whether the token is still valid; the reply carries the token's user (status 4009: not).
 */
public final class TokenCheckRequest extends AccountRequest<UserResponse> {

    private TokenCheckRequest(boolean debug, String token, com.ixnobex.feature.network.okhttp.callback.ResponseCallback<?> callback) {
        super(debug, "account/check", params("token", token), callback, UserResponse.class);
    }

    public static TokenCheckRequest create(boolean debug, String token, com.ixnobex.feature.network.okhttp.callback.ResponseCallback<?> callback) {
        return new TokenCheckRequest(debug, token, callback);
    }
}
