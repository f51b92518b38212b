package com.belsanex.network.base;

import com.google.gson.annotations.SerializedName;

/**
 * The status part of the server's reply envelope; status 1 is success. Subclasses add
 * {@code data}.
 */
public class BaseResponse {

    public static final int STATUS_SUCCESS = 1;

    @SerializedName("status")
    public int status;

    @SerializedName("msg")
    public String msg;

    public boolean isSuccess() {
        return status == STATUS_SUCCESS;
    }
}
