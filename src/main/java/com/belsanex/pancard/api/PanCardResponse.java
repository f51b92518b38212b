package com.belsanex.pancard.api;

import com.google.gson.annotations.SerializedName;

/**
 * Reply of the PAN service. Status query: status 1 and code "not_found", "auditing" or
 * "accepted". Upload: status is the result code (1 uploaded, 4001 under review, 4002 accepted,
 * 4003 the card belongs to another account).
 */
public class PanCardResponse {

    @SerializedName("status")
    public int status;

    @SerializedName("msg")
    public String msg;

    @SerializedName("code")
    public String code;

    public boolean isSuccess() {
        return status == 1;
    }
}
