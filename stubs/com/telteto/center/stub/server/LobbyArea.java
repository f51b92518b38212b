// Stands in for the app's server: the lobby endpoints (modules of a page, a module's games by page,
// recently played, player counts).
package com.telteto.center.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The lobby of data/lobby.json: pages ("1" lobby, "5" recommend) list their module rows, category
 * tabs and all-games module; modules list games. Game urls point at this server: an H5 game at
 * {@code /h5/play?game_id=..}, the APK game at {@code /apk/download?game_id=..}. What the user
 * played is what this server was asked to play ({@code /h5/play} in the request log), newest first;
 * player counts grow with it.
 */
public final class LobbyArea implements StubArea {

    static final String PLAY_PATH = "/h5/play";

    private final JsonObject data = StubData.load("lobby").getAsJsonObject();

    @Override
    public void register(StubServer server) {
        server.register("lobby/modules", (request, s) -> modules(request.param("page_id", "1"), s));
        server.register("lobby/games", (request, s) -> {
            JsonObject module = module(Integer.parseInt(request.param("module_id", "0")));
            if (module == null) {
                return StubResponse.fail(404, "no module " + request.param("module_id"));
            }
            return items(gameIds(module), request, s);
        });
        server.register("lobby/recent", (request, s) -> items(played(s), request, s));
        server.register("lobby/player_num", (request, s) -> {
            JsonObject counts = new JsonObject();
            List<String> played = playedAll(s);
            for (String id : request.param("game_ids", "").split(",")) {
                JsonObject game = game(id);
                if (game != null) {
                    int plays = 0;
                    for (String p : played) {
                        if (p.equals(id)) {
                            plays++;
                        }
                    }
                    counts.addProperty(id, String.valueOf(game.get("players").getAsInt() + 10 * plays));
                }
            }
            return StubResponse.ok(counts);
        });
    }

    private StubResponse modules(String pageId, StubServer s) {
        JsonObject page = data.getAsJsonObject("pages").getAsJsonObject(pageId);
        if (page == null) {
            return StubResponse.fail(404, "no page " + pageId);
        }
        JsonObject out = new JsonObject();
        JsonArray rows = new JsonArray();
        int loc = 1;
        for (JsonElement id : page.getAsJsonArray("modules")) {
            rows.add(moduleJson(module(id.getAsInt()), loc++, Integer.MAX_VALUE, s));
        }
        out.add("modules", rows);
        if (page.has("tabs")) {
            JsonArray tabs = new JsonArray();
            for (JsonElement id : page.getAsJsonArray("tabs")) {
                tabs.add(moduleJson(module(id.getAsInt()), loc++, 0, s));
            }
            out.add("tabs", tabs);
        }
        if (page.has("all_games")) {
            out.add("all_games", moduleJson(module(page.get("all_games").getAsInt()), loc, 10, s));
        }
        return StubResponse.ok(out);
    }

    /** A module as the app reads it, with its first {@code games} games. */
    private JsonObject moduleJson(JsonObject module, int loc, int games, StubServer s) {
        JsonObject m = new JsonObject();
        m.addProperty("id", module.get("id").getAsInt());
        m.addProperty("title", module.get("title").getAsString());
        m.addProperty("type", module.get("type").getAsString());
        m.addProperty("moduleLoc", loc);
        m.addProperty("iconUrl", "");
        m.addProperty("showCount", module.has("showCount") ? module.get("showCount").getAsInt() : 0);
        JsonArray list = new JsonArray();
        List<String> ids = gameIds(module);
        for (int i = 0; i < ids.size() && i < games; i++) {
            list.add(gameJson(ids.get(i), s));
        }
        m.add("gameList", list);
        return m;
    }

    private JsonObject gameJson(String id, StubServer s) {
        JsonObject game = game(id);
        JsonObject g = new JsonObject();
        g.addProperty("gameId", id);
        g.addProperty("name", game.get("name").getAsString());
        g.addProperty("description", game.get("description").getAsString());
        g.addProperty("iconUrl", "");
        boolean apk = game.has("apk") && game.get("apk").getAsBoolean();
        g.addProperty("gameUrl", s.baseUrl() + (apk ? "/apk/download" : PLAY_PATH) + "?game_id=" + id);
        if (game.has("packageName")) {
            g.addProperty("packageName", game.get("packageName").getAsString());
        }
        if (game.has("background")) {
            g.add("background", game.get("background"));
        }
        return g;
    }

    /** {@code count} games from {@code offset} of the ids: {"items": [...]} */
    private StubResponse items(List<String> ids, StubRequest request, StubServer s) {
        int offset = Integer.parseInt(request.param("offset", "0"));
        int count = Integer.parseInt(request.param("count", "10"));
        JsonArray items = new JsonArray();
        for (int i = offset; i < ids.size() && i < offset + count; i++) {
            items.add(gameJson(ids.get(i), s));
        }
        JsonObject out = new JsonObject();
        out.add("items", items);
        return StubResponse.ok(out);
    }

    /** The games played, each once, newest first. */
    private List<String> played(StubServer s) {
        List<String> all = playedAll(s);
        Set<String> seen = new LinkedHashSet<>();
        for (int i = all.size() - 1; i >= 0; i--) {
            seen.add(all.get(i));
        }
        return new ArrayList<>(seen);
    }

    private List<String> playedAll(StubServer s) {
        List<String> ids = new ArrayList<>();
        for (StubRequest r : s.requests(PLAY_PATH)) {
            String id = r.param("game_id");
            if (id != null && game(id) != null) {
                ids.add(id);
            }
        }
        return ids;
    }

    private List<String> gameIds(JsonObject module) {
        List<String> ids = new ArrayList<>();
        for (JsonElement e : module.getAsJsonArray("games")) {
            ids.add(e.getAsString());
        }
        return ids;
    }

    private JsonObject module(int id) {
        for (JsonElement e : data.getAsJsonArray("modules")) {
            if (e.getAsJsonObject().get("id").getAsInt() == id) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonObject game(String id) {
        for (JsonElement e : data.getAsJsonArray("games")) {
            if (e.getAsJsonObject().get("gameId").getAsString().equals(id)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }
}
