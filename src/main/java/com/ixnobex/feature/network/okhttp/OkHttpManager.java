package com.ixnobex.feature.network.okhttp;

import okhttp3.OkHttpClient;

public final class OkHttpManager {

    private OkHttpManager() {
    }

    /** The shared client of {@link HttpClientFactory}. */
    public static OkHttpClient getClient() {
        return HttpClientFactory.getClient();
    }
}
