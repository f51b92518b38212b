package com.belsanex.login.network;

import com.google.gson.annotations.SerializedName;

/**
 * Reply of the session step: the key (and recaptcha, which may be absent) the SMS request needs.
 */
public class LoginResponse {

    @SerializedName("status")
    public int code;

    @SerializedName("msg")
    public String message;

    @SerializedName("key")
    public String key;

    @SerializedName("recaptcha")
    public String recaptcha;

    public boolean isSuccess() {
        return code == 1;
    }
}
