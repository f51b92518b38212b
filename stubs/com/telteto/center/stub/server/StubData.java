// Stands in for the app's server: the data files of the server stand-in.
package com.telteto.center.stub.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;

/**
 * Reads the stand-in's JSON data files. They live in {@code stubs/com/telteto/center/stub/server/data/}
 * and are on the class path (the build copies non-source files of {@code stubs/}); a name is the
 * file name in that folder, with or without ".json" (sub-folders allowed: "shop/goods").
 */
public final class StubData {

    private static final String DIR = "/com/telteto/center/stub/server/data/";

    private StubData() {
    }

    public static JsonElement load(String name) {
        try (Reader r = open(name)) {
            return JsonParser.parseReader(r);
        } catch (IOException e) {
            throw new IllegalStateException("stub data " + name, e);
        }
    }

    public static <T> T load(String name, Type type) {
        try (Reader r = open(name)) {
            return StubServer.GSON.fromJson(r, type);
        } catch (IOException e) {
            throw new IllegalStateException("stub data " + name, e);
        }
    }

    private static Reader open(String name) {
        String file = DIR + (name.endsWith(".json") ? name : name + ".json");
        InputStream in = StubData.class.getResourceAsStream(file);
        if (in == null) {
            throw new IllegalArgumentException("no stub data file on the class path: " + file);
        }
        return new InputStreamReader(in, StandardCharsets.UTF_8);
    }
}
