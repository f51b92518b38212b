package com.belsanex.login.api;

import com.belsanex.network.base.ParamsBuilder;
import com.ixnobex.feature.network.okhttp.HttpClientFactory;
import com.ixnobex.feature.network.okhttp.HttpRequest;

import java.lang.reflect.Type;
import java.util.Map;

/**
 * Base of the account requests (log-in, SMS code, logout, user info): a POST of the common params
 * plus the request's own to the account host; the reply is parsed by Gson into the request's
 * response type, a reply that does not parse gives null.
 */
public class AccountRequest<T> extends ParamsBuilder<T> {

    private static final String DEBUG_HOST = "http://203.0.113.10:7212/";
    private static final String RELEASE_HOST = "https://api.service.example/vapi/nemo_account/";

    private final Type responseType;

    @SuppressWarnings("unchecked")
    protected AccountRequest(boolean debug, String path, Map<String, String> params, com.ixnobex.feature.network.okhttp.callback.ResponseCallback<?> callback, Type responseType) {
        super(builder(debug, path, params, (com.ixnobex.feature.network.okhttp.callback.ResponseCallback<T>) callback), path);
        this.responseType = responseType;
    }

    private static <T> HttpRequest.RequestBuilder<T> builder(boolean debug, String path, Map<String, String> params, com.ixnobex.feature.network.okhttp.callback.ResponseCallback<T> callback) {
        HttpRequest.RequestBuilder<T> builder = new HttpRequest.RequestBuilder<>();
        builder.url = url(debug, path);
        builder.callback = callback;
        Map<String, String> all = ParamsBuilder.buildCommonParams();
        for (Map.Entry<String, String> e : params.entrySet()) {
            if (e.getValue() != null) {
                all.put(e.getKey(), e.getValue());
            }
        }
        builder.params = all;
        builder.method = HttpRequest.METHOD_POST;
        builder.client = HttpClientFactory.getClient();
        return builder;
    }

    /** The address of an account API path. */
    protected static String url(boolean debug, String path) {
        return (debug ? DEBUG_HOST : RELEASE_HOST) + path;
    }

    /** A new param map, filled from key/value pairs. */
    protected static Map<String, String> params(String... keyValues) {
        Map<String, String> params = new java.util.LinkedHashMap<>();
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            params.put(keyValues[i], keyValues[i + 1]);
        }
        return params;
    }

    @Override
    public Object parse(String body) {
        try {
            return mGson.fromJson(body, responseType);
        } catch (Exception e) {
            return null;
        }
    }
}
