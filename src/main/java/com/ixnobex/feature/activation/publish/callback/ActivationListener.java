package com.ixnobex.feature.activation.publish.callback;

/** Told whether the device got its id (did) from the server. T names the payload (DidEntity). */
public interface ActivationListener<T> {
    void onSuccess();

    void onFailure();
}
