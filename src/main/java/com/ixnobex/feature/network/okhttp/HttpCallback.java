package com.ixnobex.feature.network.okhttp;

/**
 * Holder of two callback forms: the untyped {@link ResponseCallback} (data as Object) and the
 * typed {@link Listener}. Both are {@link com.ixnobex.feature.network.okhttp.callback.ResponseCallback}s.
 */
public final class HttpCallback {

    private HttpCallback() {
    }

    public interface ResponseCallback extends com.ixnobex.feature.network.okhttp.callback.ResponseCallback<Object> {
    }

    public interface Listener<T> extends com.ixnobex.feature.network.okhttp.callback.ResponseCallback<T> {
    }
}
