package com.belsanex.task.api;

import com.belsanex.network.base.BaseResponse;
import com.google.gson.annotations.SerializedName;

/**
 * Reply of user/act when a task action is reported through {@link RewardApi}. {@code code} 610
 * means the reward was already granted.
 */
public class WatchAdResponse extends BaseResponse {

    public static final int CODE_ALREADY_GRANTED = 610;

    @SerializedName("code")
    public int code;

    @SerializedName("data")
    public ActionResponse.ActionData data;

    public int getCode() {
        return code;
    }
}
