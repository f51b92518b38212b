/*
 * Posts the session token to account/logout through AccountRequest, which adds the common params
 * and picks the debug or release host. The reply parses as a plain BaseResponse.
 */
package com.belsanex.login.api.request;

import com.belsanex.login.api.AccountRequest;
import com.belsanex.network.base.BaseResponse;

/**
 * Ends the session of the token on the server.
 */
public final class LogoutRequest extends AccountRequest<BaseResponse> {

    private LogoutRequest(boolean debug, String token, com.ixnobex.feature.network.okhttp.callback.ResponseCallback<?> callback) {
        super(debug, "account/logout", params("token", token), callback, BaseResponse.class);
    }

    public static LogoutRequest create(boolean debug, String token, com.ixnobex.feature.network.okhttp.callback.ResponseCallback<?> callback) {
        return new LogoutRequest(debug, token, callback);
    }
}
