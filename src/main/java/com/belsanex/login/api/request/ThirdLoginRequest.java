/*
 * Sends the platform, id, token, name, email and avatar of a ThirdInfo to account/third/login and
 * parses the reply as a UserResponse.
 */
package com.belsanex.login.api.request;

import com.belsanex.login.ThirdInfo;
import com.belsanex.login.api.AccountRequest;
import com.belsanex.login.network.UserResponse;

/**
 * Logs in with a Facebook or Google account; the reply carries the user.
 */
public final class ThirdLoginRequest extends AccountRequest<UserResponse> {

    /**
     * info must not be null, but any of its fields may be; AccountRequest leaves entries with null
     * values out of the POST body.
     */
    private ThirdLoginRequest(boolean debug, ThirdInfo info, com.ixnobex.feature.network.okhttp.callback.ResponseCallback<?> callback) {
        super(debug, "account/third/login",
                params("platform", info.platform, "id", info.id, "token", info.token, "name", info.name,
                        "email", info.email, "avatar", info.avatar),
                callback, UserResponse.class);
    }

    public static ThirdLoginRequest create(boolean debug, ThirdInfo info, com.ixnobex.feature.network.okhttp.callback.ResponseCallback<?> callback) {
        return new ThirdLoginRequest(debug, info, callback);
    }
}
