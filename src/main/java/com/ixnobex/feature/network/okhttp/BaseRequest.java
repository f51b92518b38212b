package com.ixnobex.feature.network.okhttp;

import okhttp3.Response;

/**
 * Base of the app's own requests: the subclass turns the body text into its result in
 * {@link #parse(String)}; {@code path} names the API in logs.
 */
public abstract class BaseRequest<T> extends HttpRequest<T> {

    protected final String path;
    private final RequestBuilder<T> requestBuilder;

    public BaseRequest(RequestBuilder<T> builder, String path) {
        super(builder);
        this.requestBuilder = builder;
        this.path = path;
    }

    public abstract Object parse(String body);

    @SuppressWarnings("unchecked")
    @Override
    public T parseResponse(Response response, String body) throws Exception {
        return (T) parse(body);
    }

    /** The builder's callback, or the listener of a {@link Builder} when no callback is set. */
    @Override
    protected com.ixnobex.feature.network.okhttp.callback.ResponseCallback<T> getCallback() {
        com.ixnobex.feature.network.okhttp.callback.ResponseCallback<T> cb = super.getCallback();
        if (cb == null && requestBuilder instanceof Builder) {
            cb = ((Builder<T>) requestBuilder).listener;
        }
        return cb;
    }

    public interface ResponseCallback<T> extends com.ixnobex.feature.network.okhttp.callback.ResponseCallback<T> {
    }

    /** A request builder that also takes the callback as {@code listener}. */
    public static class Builder<T> extends RequestBuilder<T> {
        public HttpCallback.Listener<T> listener;

        public Builder() {
        }
    }
}
