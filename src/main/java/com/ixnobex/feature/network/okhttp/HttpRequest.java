package com.ixnobex.feature.network.okhttp;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.ixnobex.feature.network.okhttp.callback.ResponseCallback;
import com.ixnobex.feature.network.utils.CallbackDispatcher;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * One HTTP request described by a {@link RequestBuilder}: {@link #sendRequest()} sends it
 * asynchronously, the body text goes to {@link #parseResponse}, and the result or the failure
 * goes to the builder's callback on the main thread (a {@link CallbackDispatcher} gets it at once
 * and hands it on to its own thread). An HTTP status other than 2xx, a network
 * error and an exception thrown by {@link #parseResponse} are failures.
 */
public abstract class HttpRequest<T> implements Callback {

    public static final int METHOD_GET = 1;
    public static final int METHOD_POST = 2;


    protected JsonParser mJsonParser = new JsonParser();
    protected Gson mGson = new Gson();

    private final RequestBuilder<T> builder;

    public HttpRequest(RequestBuilder<T> builder) {
        this.builder = builder;
    }

    /**
     * The URL to call: the builder's {@code url} when set, else host (or baseUrl) joined with api
     * (or path).
     */
    public String buildRequestUrl(RequestBuilder<T> builder) {
        if (builder.url != null && !builder.url.isEmpty()) {
            return builder.url;
        }
        String base = builder.host != null && !builder.host.isEmpty() ? builder.host : builder.baseUrl;
        String api = builder.api != null && !builder.api.isEmpty() ? builder.api : builder.path;
        return UrlUtils.buildUrl(base, api);
    }

    public void sendRequest() {
        Request request;
        try {
            request = buildRequest();
        } catch (Exception e) {
            deliverFailure(e);
            return;
        }
        getClient().newCall(request).enqueue(this);
    }

    /**
     * Turns the body text of a successful response into the result handed to the callback.
     */
    public abstract T parseResponse(Response response, String body) throws Exception;

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        ResponseBody body = response.body();
        try {
            if (!response.isSuccessful()) {
                deliverFailure(new IOException("HTTP " + response.code() + " " + call.request().url()));
                return;
            }
            String text;
            try {
                text = body == null ? "" : body.string();
            } catch (IOException e) {
                deliverFailure(e);
                return;
            }
            T data;
            try {
                data = parseResponse(response, text);
            } catch (Exception e) {
                deliverFailure(e);
                return;
            }
            deliverSuccess(data);
        } finally {
            if (body != null) {
                body.close();
            }
        }
    }

    @Override
    public void onFailure(Call call, IOException e) {
        deliverFailure(e);
    }

    /**
     * The type {@code T} stands for, for parsing: the type argument the callback's class gives to
     * its ResponseCallback interface (e.g. {@code ResponseCallback<RewardResponse>}), else the one
     * the request's class gives to its generic superclass, else Object.
     */
    protected Type getType() {
        ResponseCallback<T> cb = getCallback();
        if (cb != null) {
            Type t = findResponseType(cb.getClass());
            if (t != null) {
                return t;
            }
        }
        for (Class<?> c = getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            Type sup = c.getGenericSuperclass();
            if (sup instanceof ParameterizedType) {
                Type arg = ((ParameterizedType) sup).getActualTypeArguments()[0];
                if (arg instanceof Class || arg instanceof ParameterizedType) {
                    return arg;
                }
            }
        }
        return Object.class;
    }

    private static Type findResponseType(Class<?> cls) {
        for (Class<?> c = cls; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Type itf : c.getGenericInterfaces()) {
                if (itf instanceof ParameterizedType) {
                    ParameterizedType p = (ParameterizedType) itf;
                    if (ResponseCallback.class.isAssignableFrom((Class<?>) p.getRawType())) {
                        Type arg = p.getActualTypeArguments()[0];
                        if (arg instanceof Class || arg instanceof ParameterizedType) {
                            return arg;
                        }
                    }
                }
            }
        }
        return null;
    }

    protected ResponseCallback<T> getCallback() {
        return builder.callback;
    }

    private OkHttpClient getClient() {
        if (builder.client != null) {
            return builder.client;
        }
        if (builder.httpClient != null) {
            return builder.httpClient;
        }
        return HttpClientFactory.getClient();
    }

    private Request buildRequest() {
        Map<String, String> params = builder.params;
        if (params != null && builder.needParamSign) {
            params = SignHelper.sign(params);
        }
        Request.Builder rb = new Request.Builder();
        String url = buildRequestUrl(builder);
        if (builder.method == METHOD_GET) {
            HttpUrl.Builder ub = HttpUrl.get(url).newBuilder();
            if (params != null) {
                for (Map.Entry<String, String> e : params.entrySet()) {
                    if (e.getKey() != null && e.getValue() != null) {
                        ub.addQueryParameter(e.getKey(), e.getValue());
                    }
                }
            }
            rb.url(ub.build()).get();
        } else {
            FormBody.Builder form = new FormBody.Builder();
            if (params != null) {
                for (Map.Entry<String, String> e : params.entrySet()) {
                    if (e.getKey() != null && e.getValue() != null) {
                        form.add(e.getKey(), e.getValue());
                    }
                }
            }
            rb.url(url).post(form.build());
        }
        if (builder.tag != null) {
            rb.tag(builder.tag);
        }
        return rb.build();
    }

    private void deliverSuccess(final T data) {
        final ResponseCallback<T> cb = getCallback();
        if (cb == null) {
            return;
        }
        if (cb instanceof CallbackDispatcher) {
            // it hands the result on to the thread it was made for
            cb.onResponseSuccess(data, this, false);
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                cb.onResponseSuccess(data, HttpRequest.this, false);
            }
        });
    }

    private void deliverFailure(final Exception e) {
        final ResponseCallback<T> cb = getCallback();
        if (cb == null) {
            return;
        }
        if (cb instanceof CallbackDispatcher) {
            cb.onResponseFailure(e, this);
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                cb.onResponseFailure(e, HttpRequest.this);
            }
        });
    }

    /**
     * What to send and where. Fields may be set directly or through either fluent form; the
     * target is {@code url}, else {@code host}/{@code baseUrl} + {@code api}/{@code path}. The
     * client is {@code client}, else {@code httpClient}, else the shared one. {@code method}
     * {@link #METHOD_POST} (the default) sends the params as a form, {@link #METHOD_GET} as the
     * query. With {@code needParamSign} the params are sent signed by {@link SignHelper}.
     */
    public static class RequestBuilder<T> {
        public String url;
        public String host;
        public String baseUrl;
        public String api;
        public String path;
        public Object tag;
        public int method = METHOD_POST;
        public ResponseCallback<T> callback;
        public boolean needParamSign;
        public Map<String, String> params;
        public OkHttpClient client;
        public OkHttpClient httpClient;

        public RequestBuilder() {
        }

        public RequestBuilder<T> setHost(String host) {
            this.host = host;
            return this;
        }

        public RequestBuilder<T> setApi(String api) {
            this.api = api;
            return this;
        }

        /** Opens a group of settings; together with {@link #end()} it only brackets them. */
        public RequestBuilder<T> begin() {
            return this;
        }

        public RequestBuilder<T> end() {
            return this;
        }

        public RequestBuilder<T> setCallback(ResponseCallback<T> callback) {
            this.callback = callback;
            return this;
        }

        public RequestBuilder<T> setParams(Map<String, String> params) {
            this.params = params;
            return this;
        }

        public RequestBuilder<T> setClient(OkHttpClient client) {
            this.client = client;
            return this;
        }

        public RequestBuilder<T> url(String url) {
            this.url = url;
            return this;
        }

        public RequestBuilder<T> tag(Object tag) {
            this.tag = tag;
            return this;
        }

        /** Back to the default options (POST, no params, no callback, unsigned); the target stays. */
        public RequestBuilder<T> reset() {
            method = METHOD_POST;
            params = null;
            callback = null;
            needParamSign = false;
            return this;
        }

        public RequestBuilder<T> callback(ResponseCallback<T> callback) {
            this.callback = callback;
            return this;
        }

        public RequestBuilder<T> post() {
            method = METHOD_POST;
            return this;
        }

        public RequestBuilder<T> params(Map<String, String> params) {
            this.params = params;
            return this;
        }

        public RequestBuilder<T> client(OkHttpClient client) {
            this.client = client;
            return this;
        }
    }

    /** The same builder under its short name. */
    public static class Builder<T> extends RequestBuilder<T> {
        public Builder() {
        }
    }
}
