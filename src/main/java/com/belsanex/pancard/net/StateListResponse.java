package com.belsanex.pancard.net;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/** Reply of pancard/states: status 1 with the names of the states. */
public class StateListResponse {

    @SerializedName("status")
    public int status;

    @SerializedName("states")
    public List<String> states;
}
