package com.telteto.center.app.net;

import com.google.gson.annotations.SerializedName;
import com.telteto.center.app.model.GameItem;

import java.util.List;

/**
 * A page of games: {@code {"status": 1, "msg": "...", "data": {"items": [GameItem...]}}}.
 */
public class ListResponse {

    public int status;
    public String msg;
    @SerializedName("data")
    public Body body;

    public boolean isSuccess() {
        return status == 1;
    }

    public static class Body {
        public List<GameItem> items;
    }
}
