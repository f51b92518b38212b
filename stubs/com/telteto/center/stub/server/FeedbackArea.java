// Stands in for the app's server: the feedback endpoints (upload path, file put, commit).
package com.telteto.center.stub.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Feedback and its files, kept in the state "feedback.commits" and "feedback.files".
 * <ul>
 *   <li>api/feedback/upload_path: for the form field {@code filename} (the server path the app
 *   chose) answers {@code url_put}, a URL of this stand-in the file is PUT to.</li>
 *   <li>api/feedback/put?filename=..: a raw PUT of the file; the bytes are kept under that
 *   filename.</li>
 *   <li>api/feedback/commit: keeps the feedback ({@code msg}, {@code whatsappid}, the file paths of
 *   {@code ext_content}) under a new feedback_id and answers it ({@code data} as a JSON string, as
 *   the app's BaseRequest decodes it).</li>
 *   <li>_stub/feedback: the kept feedback and the names and sizes of the kept files.</li>
 * </ul>
 */
public final class FeedbackArea implements StubArea {

    @Override
    public void register(StubServer server) {
        server.register("api/feedback/upload_path", (request, s) -> {
            String filename = request.param("filename", "");
            if (filename.isEmpty()) {
                return StubResponse.fail(400, "filename missing");
            }
            JsonObject data = new JsonObject();
            data.addProperty("url_put", s.baseUrl() + "/api/feedback/put?filename="
                    + URLEncoder.encode(filename, StandardCharsets.UTF_8.name()));
            return StubResponse.ok(data);
        });
        server.register("api/feedback/put", (request, s) -> {
            String filename = request.query.get("filename");
            if (!"PUT".equals(request.method) || filename == null || filename.isEmpty()) {
                return StubResponse.http(400, "PUT with a filename expected");
            }
            files(s).put(filename, request.bytes);
            return StubResponse.http(200, "");
        });
        server.register("api/feedback/commit", (request, s) -> {
            List<Map<String, Object>> commits = commits(s);
            Map<String, Object> commit = new LinkedHashMap<>();
            synchronized (commits) {
                commit.put("feedback_id", "fb" + (commits.size() + 1));
                commits.add(commit);
            }
            commit.put("msg", request.param("msg", ""));
            commit.put("whatsappid", request.param("whatsappid", ""));
            List<String> paths = new ArrayList<>();
            JsonElement ext = JsonParser.parseString(request.param("ext_content", "{}"));
            for (Map.Entry<String, JsonElement> e : ext.getAsJsonObject().entrySet()) {
                paths.add(e.getValue().getAsString());
            }
            commit.put("files", paths);
            JsonObject data = new JsonObject();
            data.addProperty("feedback_id", (String) commit.get("feedback_id"));
            return StubResponse.ok(data.toString());
        });
        server.register("_stub/feedback", (request, s) -> {
            Map<String, Object> out = new LinkedHashMap<>();
            out.put("commits", commits(s));
            Map<String, Integer> sizes = new LinkedHashMap<>();
            files(s).forEach((name, bytes) -> sizes.put(name, bytes.length));
            out.put("files", sizes);
            return StubResponse.json(out);
        });
    }

    /** The feedback received, oldest first: feedback_id, msg, whatsappid, files (server paths). */
    public static List<Map<String, Object>> commits(StubServer server) {
        return server.state("feedback.commits", () -> Collections.synchronizedList(new ArrayList<>()));
    }

    /** The files PUT so far, by server path. */
    public static Map<String, byte[]> files(StubServer server) {
        return server.state("feedback.files", () -> Collections.synchronizedMap(new LinkedHashMap<>()));
    }
}
