// Stands in for the app's server: a request as the server stand-in received it.
package com.telteto.center.stub.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * One received request: method, path, query and form params, JSON body (when the body is JSON),
 * headers (names in lower case), and after handling the HTTP status and body sent back. Kept in
 * the server's request log.
 */
public final class StubRequest {

    public final long time;
    public final String method;
    public final String path;
    public final Map<String, String> query;
    public final Map<String, String> form;
    public final JsonElement json;
    public final Map<String, List<String>> headers;
    public final String body;
    /** The body as received (raw uploads, e.g. a PUT file). */
    public final byte[] bytes;

    int responseCode;
    String responseBody;

    StubRequest(long time, String method, String path, Map<String, String> query, Map<String, String> form,
                JsonElement json, Map<String, List<String>> headers, String body, byte[] bytes) {
        this.time = time;
        this.method = method;
        this.path = path;
        this.query = Collections.unmodifiableMap(query);
        this.form = Collections.unmodifiableMap(form);
        this.json = json;
        this.headers = Collections.unmodifiableMap(headers);
        this.body = body;
        this.bytes = bytes;
    }

    /** A param by name: from the form, else the query, else a top-level field of a JSON object body. */
    public String param(String name) {
        String v = form.get(name);
        if (v == null) {
            v = query.get(name);
        }
        if (v == null && json != null && json.isJsonObject()) {
            JsonObject o = json.getAsJsonObject();
            if (o.has(name) && !o.get(name).isJsonNull()) {
                v = o.get(name).isJsonPrimitive() ? o.get(name).getAsString() : o.get(name).toString();
            }
        }
        return v;
    }

    public String param(String name, String fallback) {
        String v = param(name);
        return v == null ? fallback : v;
    }

    /** First value of a header (name in any case), or null. */
    public String header(String name) {
        List<String> values = headers.get(name.toLowerCase());
        return values == null || values.isEmpty() ? null : values.get(0);
    }

    public int responseCode() {
        return responseCode;
    }

    public String responseBody() {
        return responseBody;
    }

    @Override
    public String toString() {
        return method + " " + path + " " + (form.isEmpty() ? query : form) + " -> " + responseCode;
    }
}
