package com.belsanex.base.util;

import android.net.Uri;

/** Reads query parameters of a url. */
public final class UrlUtil {

    private UrlUtil() {
    }

    /** The value of the query parameter key, or null when the url or the parameter is missing. */
    public static String getParam(String url, String key) {
        if (url == null || url.isEmpty() || key == null) return null;
        try {
            return Uri.parse(url).getQueryParameter(key);
        } catch (Exception e) {
            return null;
        }
    }
}
