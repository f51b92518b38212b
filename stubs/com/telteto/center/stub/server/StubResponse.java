// Stands in for the app's server: an answer of the server stand-in.
package com.telteto.center.stub.server;

import com.google.gson.JsonElement;

/**
 * An answer with its HTTP status and content type. {@link #ok}, {@link #fail} and
 * {@link #envelope} build the reply envelope the app parses: {@code {"status": int, "msg": String,
 * "data": ...}}, status 1 = success (ResponseEntry, BaseResponse, the ixnobex requests). Where the
 * app reads {@code data} as a String (e.g. {@code ResponseEntry<String>}), pass a String.
 */
public final class StubResponse {

    public static final int STATUS_OK = 1;

    public final int httpCode;
    public final String contentType;
    public final String body;
    /** The bytes sent instead of {@link #body} for a file (e.g. a picture), else null. */
    public final byte[] bytes;

    public StubResponse(int httpCode, String contentType, String body) {
        this(httpCode, contentType, body, null);
    }

    private StubResponse(int httpCode, String contentType, String body, byte[] bytes) {
        this.httpCode = httpCode;
        this.contentType = contentType;
        this.body = body;
        this.bytes = bytes;
    }

    /** A file's bytes with HTTP 200. */
    public static StubResponse file(String contentType, byte[] bytes) {
        return new StubResponse(200, contentType, "(" + bytes.length + " bytes)", bytes);
    }

    public static StubResponse ok(Object data) {
        return envelope(STATUS_OK, "ok", data);
    }

    public static StubResponse fail(int status, String msg) {
        return envelope(status, msg, null);
    }

    public static StubResponse envelope(int status, String msg, Object data) {
        com.google.gson.JsonObject o = new com.google.gson.JsonObject();
        o.addProperty("status", status);
        o.addProperty("msg", msg);
        if (data != null) {
            o.add("data", data instanceof JsonElement ? (JsonElement) data : StubServer.GSON.toJsonTree(data));
        }
        return json(o);
    }

    /** Any object as JSON with HTTP 200. */
    public static StubResponse json(Object body) {
        return new StubResponse(200, "application/json; charset=utf-8",
                body instanceof JsonElement ? body.toString() : StubServer.GSON.toJson(body));
    }

    public static StubResponse http(int httpCode, String text) {
        return new StubResponse(httpCode, "text/plain; charset=utf-8", text);
    }
}
