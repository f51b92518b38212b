// Stands in for the app's server: the play endpoints (an H5 game's page, an APK game's file) and
// the privacy policy page the browser opens.
package com.telteto.center.stub.server;

import com.google.gson.JsonElement;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * What a tapped game loads: {@code /h5/play?game_id=..} is the H5 game's page (a small HTML page
 * titled with the game's name from data/lobby.json), {@code /apk/download?game_id=..} the APK
 * game's file (a few bytes). Downloads are counted per game in the state "play.apkDownloads".
 * {@code /privacy.html} is the privacy policy page (About, log-in screen).
 */
public final class PlayArea implements StubArea {

    @Override
    public void register(StubServer server) {
        server.register("h5/play", (request, s) -> {
            String id = request.param("game_id", "");
            String name = gameName(id);
            if (name == null) {
                return StubResponse.http(404, "no game " + id);
            }
            return new StubResponse(200, "text/html; charset=utf-8",
                    "<!DOCTYPE html><html><head><meta name=\"viewport\" content=\"width=device-width\">"
                            + "<title>" + name + "</title></head><body><h1>" + name + "</h1>"
                            + "<canvas id=\"game\" width=\"320\" height=\"480\"></canvas></body></html>");
        });
        server.register("privacy.html", (request, s) -> new StubResponse(200, "text/html; charset=utf-8",
                "<!DOCTYPE html><html><head><title>Privacy policy</title></head><body><h1>Privacy policy</h1>"
                        + "<p>The app sends your device id, your account and the games you play to its server.</p>"
                        + "</body></html>"));
        server.register("apk/download", (request, s) -> {
            String id = request.param("game_id", "");
            if (gameName(id) == null) {
                return StubResponse.http(404, "no game " + id);
            }
            Map<String, Integer> downloads = s.state("play.apkDownloads", LinkedHashMap::new);
            downloads.merge(id, 1, Integer::sum);
            return new StubResponse(200, "application/vnd.android.package-archive",
                    "PK\u0003\u0004 stand-in APK of game " + id + "\n");
        });
    }

    /** The game's name in the lobby data, or null for an unknown id. */
    private static String gameName(String id) {
        for (JsonElement game : StubData.load("lobby").getAsJsonObject().getAsJsonArray("games")) {
            if (id.equals(game.getAsJsonObject().get("gameId").getAsString())) {
                return game.getAsJsonObject().get("name").getAsString();
            }
        }
        return null;
    }
}
