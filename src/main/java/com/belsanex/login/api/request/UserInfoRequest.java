/*
 * Posts the uid to user/info through AccountRequest and parses the reply as a UserResponse. A null
 * uid is left out of the body rather than sent as empty, because the base builder skips null
 * values.
 */
package com.belsanex.login.api.request;

import com.belsanex.login.api.AccountRequest;
import com.belsanex.login.network.UserResponse;

/**
 * Fetches the user's profile (user/info); the reply carries the user's fields.
 */
public final class UserInfoRequest extends AccountRequest<UserResponse> {

    private UserInfoRequest(boolean debug, String uid, com.ixnobex.feature.network.okhttp.callback.ResponseCallback<?> callback) {
        super(debug, "user/info", params("uid", uid), callback, UserResponse.class);
    }

    public static UserInfoRequest create(boolean debug, String uid, com.ixnobex.feature.network.okhttp.callback.ResponseCallback<?> callback) {
        return new UserInfoRequest(debug, uid, callback);
    }
}
