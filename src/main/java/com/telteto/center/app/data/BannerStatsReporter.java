package com.telteto.center.app.data;

import com.belsanex.base.util.Logger;
import com.ixnobex.feature.network.okhttp.callback.ResponseCallback;
import com.telteto.center.app.model.GameItem;
import com.telteto.center.app.net.LobbyRequest;
import com.telteto.center.app.net.PlayerNumResponse;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Asks the server how many players are in each of the games of a slide row right now.
 */
public class BannerStatsReporter {

    /** Receives the counts by game id, on the main thread; an empty map when the server failed. */
    public interface SlotContract {
        void onResult(Map<String, String> data);
    }

    /** The callback may be null (the holder was cleared): then the answer is dropped. */
    public void fetchPlayerNum(List<GameItem> games, final SlotContract callback) {
        if (games == null || games.isEmpty()) {
            return;
        }
        StringBuilder ids = new StringBuilder();
        for (GameItem game : games) {
            if (game.gameId == null) {
                continue;
            }
            if (ids.length() > 0) {
                ids.append(',');
            }
            ids.append(game.gameId);
        }
        LobbyRequest.playerNum(ids.toString(), new ResponseCallback<PlayerNumResponse>() {
            @Override
            public void onResponseSuccess(PlayerNumResponse response, Object request, boolean fromCache) {
                if (callback != null) {
                    callback.onResult(response != null && response.isSuccess() && response.data != null
                            ? response.data : new HashMap<String, String>());
                }
            }

            @Override
            public void onResponseFailure(Exception e, Object request) {
                Logger.log(e);
                if (callback != null) {
                    callback.onResult(new HashMap<String, String>());
                }
            }
        }).sendRequest();
    }
}
