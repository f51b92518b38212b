package com.ixnobex.feature.base.host;

/** The host app's activation ids (device id and software id). */
public interface ActivationReader {
    String getDid();

    String getSid();
}
