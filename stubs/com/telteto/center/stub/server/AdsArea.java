// Stands in for the app's server: the ad mediator's placement config.
package com.telteto.center.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * {@code api/adserver/mediation/get/} (POST form, public params only): the placement config,
 * {@code {versioncode, adPlacements: [{id, format, parallelCount, adRequests: [{platform, unitid,
 * count, priority}]}], platforms: [{enabled, platform, unitId, maxRequest, maxShow}]}}. Each
 * placement gets its format's waterfall (priority = position, each unit's count) and parallelCount,
 * and every unit of a waterfall its daily caps, from the data file {@code ads.json} kept in the
 * state ({@link #data}).
 */
public final class AdsArea implements StubArea {

    @Override
    public void register(StubServer server) {
        server.register("api/adserver/mediation/get/", (request, s) -> StubResponse.ok(config(data(s))));
    }

    /** The ads data the config is computed from (changeable, e.g. its caps). */
    public static JsonObject data(StubServer server) {
        return server.state("ads.data", () -> StubData.load("ads").getAsJsonObject());
    }

    static JsonObject config(JsonObject data) {
        JsonObject waterfalls = data.getAsJsonObject("waterfalls");
        JsonObject caps = data.getAsJsonObject("caps");
        JsonArray placements = new JsonArray();
        Map<String, JsonObject> units = new LinkedHashMap<>();
        for (Map.Entry<String, JsonElement> p : data.getAsJsonObject("placements").entrySet()) {
            String format = p.getValue().getAsString();
            JsonArray requests = new JsonArray();
            int priority = 0;
            for (JsonElement e : waterfalls.getAsJsonArray(format)) {
                JsonObject unit = e.getAsJsonObject();
                JsonObject request = new JsonObject();
                request.add("platform", unit.get("platform"));
                request.add("unitid", unit.get("unitid"));
                request.add("count", unit.get("count"));
                request.addProperty("priority", ++priority);
                requests.add(request);
                String key = unit.get("platform").getAsString() + unit.get("unitid").getAsString();
                if (!units.containsKey(key)) {
                    JsonObject cap = new JsonObject();
                    cap.addProperty("enabled", 1);
                    cap.add("platform", unit.get("platform"));
                    cap.add("unitId", unit.get("unitid"));
                    cap.add("maxRequest", caps.get("maxRequest"));
                    cap.add("maxShow", caps.get("maxShow"));
                    units.put(key, cap);
                }
            }
            JsonObject placement = new JsonObject();
            placement.addProperty("id", p.getKey());
            placement.addProperty("format", format);
            placement.add("parallelCount", data.getAsJsonObject("parallelCount").get(format));
            placement.add("adRequests", requests);
            placements.add(placement);
        }
        JsonArray platforms = new JsonArray();
        units.values().forEach(platforms::add);
        JsonObject config = new JsonObject();
        config.add("versioncode", data.get("versioncode"));
        config.add("adPlacements", placements);
        config.add("platforms", platforms);
        return config;
    }
}
