/*
 * Gson target for the action reply; data stays null when the "data" key is absent.
 */
package com.belsanex.task.api;

import com.belsanex.network.base.BaseResponse;
import com.google.gson.annotations.SerializedName;

public final class ActionResponse extends BaseResponse {

    @SerializedName("data")
    public ActionData data;

    public static final class ActionData {

        /**
         * Kept as a string exactly as sent.
         */
        @SerializedName("reward_quota")
        public String rewardQuota;


    }

}
