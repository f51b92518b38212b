package com.ixnobex.feature.activation.request;

/** A failed activation answer: the server's status and message. */
public class ActivationException extends Exception {
    public final int status;

    public ActivationException(int status, String msg) {
        super(msg);
        this.status = status;
    }
}
