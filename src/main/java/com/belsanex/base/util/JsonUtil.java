/*
 * Converts objects to JSON text and back through one shared Gson instance. Null input, empty text
 * or any exception during conversion gives null, and the exception is logged rather than thrown.
 */
package com.belsanex.base.util;

import com.google.gson.Gson;

/** Gson wrapper: null in, null out; a parse error gives null. */
public final class JsonUtil {

    private static final Gson GSON = new Gson();

    private JsonUtil() {
    }

    public static String toJson(Object obj) {
        if (obj == null) return null;
        try {
            return GSON.toJson(obj);
        } catch (Exception e) {
            Logger.logException(e);
            return null;
        }
    }

    public static <T> T fromJson(String json, Class<T> clazz) {
        // An empty string is treated like null and never reaches Gson.
        if (json == null || json.isEmpty()) return null;
        try {
            return GSON.fromJson(json, clazz);
        } catch (Exception e) {
            Logger.logException(e);
            return null;
        }
    }
}
