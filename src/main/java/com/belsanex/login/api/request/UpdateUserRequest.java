package com.belsanex.login.api.request;

import com.belsanex.login.api.AccountRequest;
import com.belsanex.login.network.UserResponse;

/**
 * Sets the user's nickname and/or gender (user/update; empty values are left unchanged); the reply
 * carries the user's fields.
 */
public final class UpdateUserRequest extends AccountRequest<UserResponse> {

    private UpdateUserRequest(boolean debug, String uid, String nickname, String gender, com.ixnobex.feature.network.okhttp.callback.ResponseCallback<?> callback) {
        super(debug, "user/update", params("uid", uid, "nickname", nickname, "gender", gender),
                callback, UserResponse.class);
    }

    public static UpdateUserRequest create(boolean debug, String uid, String nickname, String gender, com.ixnobex.feature.network.okhttp.callback.ResponseCallback<?> callback) {
        return new UpdateUserRequest(debug, uid, nickname, gender, callback);
    }
}
