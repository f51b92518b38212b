// Stands in for the app's server: remote config by section, stats batches, network stats and the
// About screen's debug switch.
package com.telteto.center.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Config, statistics and network-stats endpoints.
 * <ul>
 * <li>{@code api/config/get}: the remote config, {@code {section: {function: {key: value, utime},
 * utime}}} (start: data file {@code config.json}). The app sends {@code section_utimes}
 * ("section_utime,..."; empty = full request); a section whose utime the app already has is left
 * out, so an unchanged config gives {@code data "{}"}. {@code data} is the config as a JSON
 * string.</li>
 * <li>{@code api/log/addlogs}: stats batches (form {@code logs}, a JSON array of
 * {action, time, log}); every event is kept ({@link #events}).</li>
 * <li>{@code api/parser/tick/front/7000}: network stats (form {@code tickbat}, {@code tickdata});
 * kept ({@link #netStats}).</li>
 * <li>{@code app_debug/} (GET {@code project}): the project's debug switch, {@code {status, debug}}
 * (data file {@code app_debug.json}, by project, changeable: {@link #debugSwitches}); an unknown
 * project gets {@code {status: 0}}.</li>
 * <li>{@code _stub/stats}: the kept stats events, for a look from outside.</li>
 * </ul>
 */
public final class ConfigArea implements StubArea {

    private static final String CONFIG = "config.sections";
    private static final String EVENTS = "stats.events";
    private static final String NET_STATS = "stats.net";

    @Override
    public void register(StubServer server) {
        server.register("api/config/get", (request, s) -> config(s, request.param("section_utimes", "")));
        server.register("api/log/addlogs", (request, s) -> {
            JsonArray logs = JsonParser.parseString(request.param("logs", "[]")).getAsJsonArray();
            List<JsonObject> events = events(s);
            for (JsonElement e : logs) {
                events.add(e.getAsJsonObject());
            }
            return StubResponse.ok(logs.size());
        });
        server.register("api/parser/tick/front/7000", (request, s) -> {
            netStats(s).add(JsonParser.parseString(request.param("tickdata", "[]")).getAsJsonArray());
            return StubResponse.ok(null);
        });
        server.register("_stub/stats", (request, s) -> StubResponse.json(events(s)));
        server.register("app_debug/", (request, s) -> {
            JsonObject project = debugSwitches(s).getAsJsonObject(request.param("project", ""));
            return StubResponse.json(project != null ? project : JsonParser.parseString("{\"status\": 0}"));
        });
    }

    /** The config sections the stand-in serves (changeable, e.g. with {@link #put}). */
    public static JsonObject sections(StubServer server) {
        return server.state(CONFIG, () -> StubData.load("config").getAsJsonObject());
    }

    /** Sets one config value and raises the utime of its function and section, as an edit does. */
    public static synchronized void put(StubServer server, String section, String function, String key, String value) {
        JsonObject sec = sections(server).getAsJsonObject(section);
        long utime = sec.get("utime").getAsLong() + 1;
        JsonObject fn = sec.getAsJsonObject(function);
        fn.addProperty(key, value);
        fn.addProperty("utime", utime);
        sec.addProperty("utime", utime);
    }

    /** The debug switches by project (changeable, e.g. a switch turned off). */
    public static JsonObject debugSwitches(StubServer server) {
        return server.state("debug.switches", () -> StubData.load("app_debug").getAsJsonObject());
    }

    /** Every stats event received, oldest first: {action, time, log}. */
    public static List<JsonObject> events(StubServer server) {
        return server.state(EVENTS, () -> java.util.Collections.synchronizedList(new ArrayList<>()));
    }

    /** Every network-stats upload received (each a tickdata array). */
    public static List<JsonArray> netStats(StubServer server) {
        return server.state(NET_STATS, () -> java.util.Collections.synchronizedList(new ArrayList<>()));
    }

    private static synchronized StubResponse config(StubServer server, String sectionUtimes) {
        Map<String, String> known = new HashMap<>();
        for (String entry : sectionUtimes.split(",")) {
            int cut = entry.lastIndexOf('_');
            if (cut > 0) {
                known.put(entry.substring(0, cut), entry.substring(cut + 1));
            }
        }
        JsonObject changed = new JsonObject();
        for (Map.Entry<String, JsonElement> sec : sections(server).entrySet()) {
            String utime = sec.getValue().getAsJsonObject().get("utime").getAsString();
            if (!utime.equals(known.get(sec.getKey()))) {
                changed.add(sec.getKey(), sec.getValue().deepCopy());
            }
        }
        return StubResponse.ok(changed.toString());
    }
}
