package com.belsanex.task.model;

import com.google.gson.annotations.SerializedName;

/** One invited friend in the invite history: rank index, name, cash earned from them, avatar. */
public class InviteHistoryItem {

    @SerializedName("index")
    public int index;

    @SerializedName("name")
    public String name;

    @SerializedName("score_cash")
    public String score_cash;

    @SerializedName("img")
    public String img;
}
