package com.telteto.center.app.net;

import com.ixnobex.feature.network.okhttp.callback.ResponseCallback;

import java.util.Map;
import java.util.TreeMap;

/**
 * One page (10 games) of a module's games, from {@code offset}; the answer is a {@link ListResponse}.
 */
public final class GameListRequest {

    public static final int PAGE_SIZE = 10;

    private GameListRequest() {
    }

    /**
     * @param type     the module id
     * @param category the page the module belongs to
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static LobbyRequest<ListResponse> create(int type, int offset, String category, ResponseCallback callback) {
        Map<String, String> params = new TreeMap<>();
        params.put("module_id", String.valueOf(type));
        params.put("offset", String.valueOf(offset));
        params.put("count", String.valueOf(PAGE_SIZE));
        if (category != null) {
            params.put("page_id", category);
        }
        return LobbyRequest.get("lobby/games", params, ListResponse.class, (ResponseCallback<ListResponse>) callback);
    }
}
