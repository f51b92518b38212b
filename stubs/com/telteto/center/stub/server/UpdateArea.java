// Stands in for the app's server: the update-info endpoint.
package com.telteto.center.stub.server;

import com.google.gson.JsonObject;

/**
 * vapi/app/update answers the newest published version (state "update.latest", first from
 * data/update.json) when it is above the requesting version ("ver"), else no data.
 * {@link #publish} puts out another version, e.g. a forced one; vapi/app/apk serves the newest
 * version's APK (a few bytes).
 */
public final class UpdateArea implements StubArea {

    @Override
    public void register(StubServer server) {
        server.register("vapi/app/update", (req, s) -> {
            JsonObject latest = latest(s);
            String offered = latest.get("version").getAsString();
            return newer(offered, req.param("ver", "")) ? StubResponse.ok(latest) : StubResponse.ok(null);
        });
        server.register("vapi/app/apk", (req, s) -> {
            String ver = req.param("ver", "");
            if (!ver.equals(latest(s).get("version").getAsString())) {
                return StubResponse.http(404, "no APK of version " + ver);
            }
            return new StubResponse(200, "application/vnd.android.package-archive",
                    "PK\u0003\u0004 stand-in APK of version " + ver + "\n");
        });
    }

    public static JsonObject latest(StubServer s) {
        return s.state("update.latest", () -> StubData.load("update").getAsJsonObject());
    }

    /** Publishes {@code version} (forced or not) as the newest one. */
    public static void publish(StubServer s, String version, boolean force) {
        JsonObject o = latest(s).deepCopy();
        o.addProperty("version", version);
        o.addProperty("force", force);
        o.addProperty("url", "https://api.gamecenter.example/vapi/app/apk?ver=" + version);
        s.state().put("update.latest", o);
    }

    /** Dotted numbers compared part by part. */
    static boolean newer(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = num(x, i) - num(y, i);
            if (d != 0) {
                return d > 0;
            }
        }
        return false;
    }

    private static int num(String[] parts, int i) {
        try {
            return i < parts.length ? Integer.parseInt(parts[i]) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
