package com.belsanex.login.network;

import com.google.gson.annotations.SerializedName;

/**
 * Reply of the SMS-code request (first send and resend).
 */
public class BindResponse {

    @SerializedName("status")
    public int code;

    @SerializedName("msg")
    public String message;

    public boolean isSuccess() {
        return code == 1;
    }
}
