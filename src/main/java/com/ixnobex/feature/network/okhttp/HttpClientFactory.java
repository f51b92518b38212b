package com.ixnobex.feature.network.okhttp;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * The one shared OkHttpClient of the app. Clients with other settings are made from it with
 * {@code getClient().newBuilder()}, so they share its pool and its {@link HttpClientConfig}.
 */
public final class HttpClientFactory {

    private static final long TIMEOUT_SECONDS = 60L;

    private static volatile OkHttpClient client;

    private HttpClientFactory() {
    }

    public static OkHttpClient getClient() {
        OkHttpClient c = client;
        if (c == null) {
            synchronized (HttpClientFactory.class) {
                c = client;
                if (c == null) {
                    OkHttpClient.Builder builder = new OkHttpClient.Builder()
                            .connectTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                            .readTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                            .writeTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS);
                    HttpClientConfig.configure(builder);
                    c = builder.build();
                    client = c;
                }
            }
        }
        return c;
    }

    public static OkHttpClient create() {
        return getClient();
    }

    public static OkHttpClient client() {
        return getClient();
    }
}
