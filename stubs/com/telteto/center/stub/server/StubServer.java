// Stands in for the app's server: the server stand-in itself (HTTP on 127.0.0.1).
package com.telteto.center.stub.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.function.Supplier;

/**
 * The server stand-in: every request the app sends (with the system property
 * {@value #APP_SERVER_PROPERTY} pointing here) is answered from in-memory state and data files.
 *
 * <pre>
 *   StubServer server = new StubServer().start(0);   // 0 = any free port; all areas registered
 *   server.useForApp();                              // gamecenter.server = server.baseUrl()
 *   ... run the app ...
 *   server.requests();                               // what the app sent, in order
 *   server.stop();
 * </pre>
 *
 * Routing is by path: a handler registered for "task/reward" answers "/task/reward" and any path
 * ending in "/task/reward" (e.g. "/vapi/nemo_activity/task/reward"); an exact match wins, then
 * the longest matching registration. GET {@code /_stub/log} lists the request log as JSON (the
 * log leaves out the stand-in's own {@code /_stub/} requests).
 * From a command: {@code java ... com.telteto.center.stub.server.StubServer [port]}.
 */
public final class StubServer {

    public static final String APP_SERVER_PROPERTY = "gamecenter.server";
    public static final int DEFAULT_PORT = 8765;

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private final Map<String, StubHandler> handlers = new ConcurrentHashMap<>();
    private final Map<String, Object> state = new ConcurrentHashMap<>();
    private final List<StubRequest> log = Collections.synchronizedList(new ArrayList<>());
    private HttpServer http;
    private boolean setProperty;
    private String previousProperty;

    public StubServer() {
        for (StubArea area : StubAreas.all()) {
            area.register(this);
        }
        register("_stub/log", (request, server) -> StubResponse.json(server.requests()));
    }

    /** Registers (or replaces) the handler for a path; a leading '/' is optional. */
    public StubServer register(String path, StubHandler handler) {
        handlers.put(normalize(path), handler);
        return this;
    }

    /** Starts on 127.0.0.1 at {@code port}, 0 for any free port. */
    public synchronized StubServer start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::serve);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        }));
        http.start();
        return this;
    }

    /** Stops the server; puts back {@value #APP_SERVER_PROPERTY} if {@link #useForApp()} set it. */
    public synchronized void stop() {
        if (http != null) {
            http.stop(0);
            http = null;
        }
        if (setProperty) {
            if (previousProperty == null) {
                System.clearProperty(APP_SERVER_PROPERTY);
            } else {
                System.setProperty(APP_SERVER_PROPERTY, previousProperty);
            }
            setProperty = false;
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    /** Points the app at this server (sets the system property {@value #APP_SERVER_PROPERTY}). */
    public StubServer useForApp() {
        previousProperty = System.getProperty(APP_SERVER_PROPERTY);
        System.setProperty(APP_SERVER_PROPERTY, baseUrl());
        setProperty = true;
        return this;
    }

    /** The in-memory state, shared by all handlers; keys are free-form (e.g. "shop.orders"). */
    public Map<String, Object> state() {
        return state;
    }

    /** The state entry for {@code key}, made by {@code initial} on first use. */
    @SuppressWarnings("unchecked")
    public <T> T state(String key, Supplier<T> initial) {
        return (T) state.computeIfAbsent(key, k -> initial.get());
    }

    /** Every request received so far, oldest first. */
    public List<StubRequest> requests() {
        synchronized (log) {
            return new ArrayList<>(log);
        }
    }

    /** The requests whose path ends with {@code path}. */
    public List<StubRequest> requests(String path) {
        String p = normalize(path);
        List<StubRequest> out = new ArrayList<>();
        for (StubRequest r : requests()) {
            if (r.path.endsWith(p)) {
                out.add(r);
            }
        }
        return out;
    }

    public void clearLog() {
        log.clear();
    }

    private void serve(HttpExchange exchange) throws IOException {
        StubRequest request = read(exchange);
        StubResponse response;
        StubHandler handler = find(request.path);
        if (handler == null) {
            response = new StubResponse(404, "application/json; charset=utf-8",
                    "{\"status\":404,\"msg\":\"no stand-in for " + request.path + "\"}");
        } else {
            try {
                Object result = handler.handle(request, this);
                response = result instanceof StubResponse ? (StubResponse) result : StubResponse.json(result);
            } catch (Exception e) {
                response = StubResponse.http(500, String.valueOf(e));
            }
        }
        request.responseCode = response.httpCode;
        request.responseBody = response.body;
        // logged once answered, so a reader of the log always sees the response; the stand-in's
        // own /_stub/ requests are not the app's and stay out of it
        if (!request.path.startsWith("/_stub/")) {
            log.add(request);
        }
        byte[] bytes = response.bytes != null ? response.bytes : response.body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", response.contentType);
        exchange.sendResponseHeaders(response.httpCode, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private StubHandler find(String path) {
        StubHandler exact = handlers.get(path);
        if (exact != null) {
            return exact;
        }
        String best = null;
        for (String p : handlers.keySet()) {
            if (path.endsWith(p) && (best == null || p.length() > best.length())) {
                best = p;
            }
        }
        return best == null ? null : handlers.get(best);
    }

    private static StubRequest read(HttpExchange exchange) throws IOException {
        String body;
        byte[] bytes;
        try (InputStream in = exchange.getRequestBody()) {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] chunk = new byte[8192];
            for (int n; (n = in.read(chunk)) > 0; ) {
                buf.write(chunk, 0, n);
            }
            bytes = buf.toByteArray();
            body = new String(bytes, StandardCharsets.UTF_8);
        }
        Map<String, List<String>> headers = new TreeMap<>();
        exchange.getRequestHeaders().forEach((k, v) -> headers.put(k.toLowerCase(), v));
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        Map<String, String> form = new LinkedHashMap<>();
        JsonElement json = null;
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            form = decode(body);
        } else if (type != null && type.contains("json") && !body.isEmpty()) {
            json = JsonParser.parseString(body);
        }
        return new StubRequest(System.currentTimeMillis(), exchange.getRequestMethod(),
                exchange.getRequestURI().getPath(), decode(exchange.getRequestURI().getRawQuery()),
                form, json, headers, body, bytes);
    }

    private static Map<String, String> decode(String text) throws IOException {
        Map<String, String> out = new LinkedHashMap<>();
        if (text == null || text.isEmpty()) {
            return out;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            out.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
        return out;
    }

    private static String normalize(String path) {
        return path.startsWith("/") ? path : "/" + path;
    }

    /** Runs the stand-in until the process is stopped: {@code [port]}, default {@value #DEFAULT_PORT}. */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        StubServer server = new StubServer().start(port);
        System.out.println("server stand-in at " + server.baseUrl()
                + " (run the app with -D" + APP_SERVER_PROPERTY + "=" + server.baseUrl() + ")");
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        Thread.currentThread().join();
    }
}
