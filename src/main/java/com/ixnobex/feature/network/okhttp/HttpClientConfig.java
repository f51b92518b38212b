package com.ixnobex.feature.network.okhttp;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * The configuration every OkHttpClient of the app gets: the shared client of
 * {@link HttpClientFactory} (which the Retrofit builders start from) and any client built by hand
 * (which calls {@link #configure}).
 *
 * <p>This is the one place that reads the {@value #SERVER_PROPERTY} system property. When it is set
 * (e.g. {@code http://127.0.0.1:8765}) the scheme, host and port of every request are replaced by
 * those of that server; path, query, headers and body stay as they are. When it is not set the
 * requests go to the hosts written in the code.
 */
public final class HttpClientConfig {

    public static final String SERVER_PROPERTY = "gamecenter.server";

    private static Interceptor serverInterceptor;

    private HttpClientConfig() {
    }

    public static synchronized void init() {
        if (serverInterceptor == null) {
            serverInterceptor = new ServerInterceptor();
        }
    }

    /**
     * Adds the common configuration to a client builder. Call it before adding other interceptors
     * so that they see the final URL.
     */
    public static void configure(OkHttpClient.Builder builder) {
        init();
        builder.addInterceptor(serverInterceptor);
    }

    /**
     * The URL a request really goes to: {@code url} with scheme/host/port of the configured
     * server, or {@code url} itself when none is configured. The property is read on every call,
     * so it may be set or changed while the app runs.
     */
    public static HttpUrl target(HttpUrl url) {
        String server = server();
        if (server == null) {
            return url;
        }
        HttpUrl base = HttpUrl.get(server);
        return url.newBuilder()
                .scheme(base.scheme())
                .host(base.host())
                .port(base.port())
                .build();
    }

    /** The configured server (scheme://host:port), or null when every request keeps its own host. */
    public static String server() {
        String server = System.getProperty(SERVER_PROPERTY);
        return server == null || server.trim().isEmpty() ? null : server.trim();
    }

    private static final class ServerInterceptor implements Interceptor {
        @Override
        public okhttp3.Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            HttpUrl url = target(request.url());
            if (url != request.url()) {
                request = request.newBuilder().url(url).build();
            }
            return chain.proceed(request);
        }
    }
}
