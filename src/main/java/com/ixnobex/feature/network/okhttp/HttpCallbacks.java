package com.ixnobex.feature.network.okhttp;

/**
 * Holder of the typed callback form used by the request builders' {@code setCallback}.
 */
public final class HttpCallbacks {

    private HttpCallbacks() {
    }

    public interface ResponseCallback<T> extends com.ixnobex.feature.network.okhttp.callback.ResponseCallback<T> {
    }
}
