// Stands in for the app's server: the activation endpoints (device id, sign-in, install report).
package com.telteto.center.stub.server;

import com.google.gson.JsonObject;

import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * vapi/activate/did gives each device (its own id "aid") one did and keeps it; sign-in answers the
 * did with the country and reinstall=1 while no install was reported for it; install records the
 * report. State: "activation.dids" (aid to did), "activation.installed" (dids).
 */
public final class ActivationArea implements StubArea {

    @Override
    public void register(StubServer server) {
        server.register("vapi/activate/did", (req, s) -> {
            String aid = req.param("aid", "");
            if (aid.isEmpty()) {
                return StubResponse.fail(400, "aid missing");
            }
            String did = dids(s).computeIfAbsent(aid, k -> UUID.randomUUID().toString().replace("-", ""));
            return StubResponse.ok(entity(did));
        });
        server.register("vapi/activate/signin", (req, s) -> {
            String did = req.param("did", "");
            if (!dids(s).containsValue(did)) {
                return StubResponse.fail(404, "unknown did");
            }
            JsonObject o = entity(did);
            o.addProperty("ipcountry", "IN");
            o.addProperty("reinstall", installed(s).contains(did) ? 0 : 1);
            return StubResponse.ok(o);
        });
        server.register("vapi/activate/install", (req, s) -> {
            String did = req.param("did", "");
            if (!dids(s).containsValue(did)) {
                return StubResponse.fail(404, "unknown did");
            }
            installed(s).add(did);
            return StubResponse.ok(entity(did));
        });
    }

    public static Map<String, String> dids(StubServer s) {
        return s.state("activation.dids", ConcurrentHashMap::new);
    }

    public static Set<String> installed(StubServer s) {
        return s.state("activation.installed", ConcurrentHashMap::newKeySet);
    }

    private static JsonObject entity(String did) {
        JsonObject o = new JsonObject();
        o.addProperty("did", did);
        o.addProperty("sign", Integer.toHexString(did.hashCode()));
        o.addProperty("key", did.substring(0, 8));
        o.addProperty("extra", "");
        return o;
    }
}
