package com.ixnobex.feature.network.okhttp;

public final class UrlUtils {

    private UrlUtils() {
    }

    /**
     * Joins host and api with exactly one '/' between them: ("https://a.example/", "/x") and
     * ("https://a.example", "x") both give "https://a.example/x". A null part counts as empty.
     */
    public static String buildUrl(String host, String api) {
        String h = host == null ? "" : host;
        String a = api == null ? "" : api;
        if (h.isEmpty()) {
            return a;
        }
        if (a.isEmpty()) {
            return h;
        }
        boolean hostSlash = h.endsWith("/");
        boolean apiSlash = a.startsWith("/");
        if (hostSlash && apiSlash) {
            return h + a.substring(1);
        }
        if (!hostSlash && !apiSlash) {
            return h + "/" + a;
        }
        return h + a;
    }
}
