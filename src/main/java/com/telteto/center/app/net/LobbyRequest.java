package com.telteto.center.app.net;

import com.belsanex.network.base.ParamsBuilder;
import com.ixnobex.feature.network.okhttp.HttpRequest;

import java.lang.reflect.Type;
import java.util.Map;

/**
 * A GET to the lobby API; the answer is parsed into the given response class. The factories name
 * the lobby's endpoints.
 */
public class LobbyRequest<T> extends ParamsBuilder<T> {

    static final String HOST = "https://api.gamecenter.example/vapi/game_center/";

    private final Class<T> responseClass;

    LobbyRequest(HttpRequest.RequestBuilder<T> builder, String path, Class<T> responseClass) {
        super(builder, path);
        this.responseClass = responseClass;
    }

    @Override
    public Object parse(String body) {
        return mGson.fromJson(body, (Type) responseClass);
    }

    static <T> LobbyRequest<T> get(String path, Map<String, String> params, Class<T> responseClass,
                                   com.ixnobex.feature.network.okhttp.callback.ResponseCallback<T> callback) {
        HttpRequest.RequestBuilder<T> builder = new HttpRequest.RequestBuilder<>();
        builder.baseUrl = HOST;
        builder.path = path;
        builder.method = HttpRequest.METHOD_GET;
        Map<String, String> all = ParamsBuilder.getParams();
        all.putAll(params);
        builder.params = all;
        builder.callback = callback;
        return new LobbyRequest<>(builder, path, responseClass);
    }

    /** The modules of a lobby page ("1" lobby, "5" recommend). */
    public static LobbyRequest<LobbyResponse> modules(String pageId, com.ixnobex.feature.network.okhttp.callback.ResponseCallback<LobbyResponse> callback) {
        Map<String, String> params = new java.util.TreeMap<>();
        params.put("page_id", pageId);
        return get("lobby/modules", params, LobbyResponse.class, callback);
    }

    /** The games the user played last, newest first, {@code count} from {@code offset}. */
    public static LobbyRequest<ListResponse> recent(int offset, int count, com.ixnobex.feature.network.okhttp.callback.ResponseCallback<ListResponse> callback) {
        Map<String, String> params = new java.util.TreeMap<>();
        params.put("offset", String.valueOf(offset));
        params.put("count", String.valueOf(count));
        return get("lobby/recent", params, ListResponse.class, callback);
    }

    /** Players now in each of the games, by game id. */
    public static LobbyRequest<PlayerNumResponse> playerNum(String gameIds, com.ixnobex.feature.network.okhttp.callback.ResponseCallback<PlayerNumResponse> callback) {
        Map<String, String> params = new java.util.TreeMap<>();
        params.put("game_ids", gameIds);
        return get("lobby/player_num", params, PlayerNumResponse.class, callback);
    }
}
