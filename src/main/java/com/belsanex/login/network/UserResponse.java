package com.belsanex.login.network;

import com.belsanex.login.model.GameCenterUser;
import com.belsanex.network.base.BaseResponse;

/**
 * Reply of the account calls that answer with a user (phone log-in, binding, third-party log-in,
 * token check, user info).
 */
public class UserResponse extends BaseResponse {

    public GameCenterUser data;
}
