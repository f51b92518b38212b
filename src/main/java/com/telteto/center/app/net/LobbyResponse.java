package com.telteto.center.app.net;

import com.google.gson.annotations.SerializedName;
import com.telteto.center.app.model.ModuleList;

import java.util.List;

/**
 * The modules of a lobby page: {@code data.modules} are the rows at the top of the page,
 * {@code data.tabs} its category tabs, {@code data.all_games} the all-games module with the first
 * page of its games.
 */
public class LobbyResponse {

    public int status;
    public String msg;
    public Data data;

    public boolean isSuccess() {
        return status == 1 && data != null;
    }

    public static class Data {
        public List<ModuleList> modules;
        public List<ModuleList> tabs;
        @SerializedName("all_games")
        public ModuleList allGames;
    }
}
