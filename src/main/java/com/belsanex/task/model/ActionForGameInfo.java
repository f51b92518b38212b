package com.belsanex.task.model;

import com.google.gson.annotations.SerializedName;

/** The action JSON of a game task ("gc_special_game", "gc_daily_play_game"): the game's app id. */
public class ActionForGameInfo {

    @SerializedName("appId")
    public String appId;

    public String getAppId() {
        return appId;
    }
}
