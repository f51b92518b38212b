package com.ixnobex.feature.network.okhttp.callback;

/**
 * The result of one request. Both methods are called on the main thread. The second argument is
 * the request that produced the result; the flag says whether the data came from a cache (this
 * client keeps none, so it is always false).
 */
public interface ResponseCallback<T> {

    void onResponseSuccess(T data, Object request, boolean fromCache);

    void onResponseFailure(Exception e, Object request);
}
