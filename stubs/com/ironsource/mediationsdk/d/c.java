// Stand-in for IronSource's error type as the app imports it under its obfuscated name
// com.ironsource.mediationsdk.d.c (IronSourceError): a() is the error code, b() the message.
package com.ironsource.mediationsdk.d;

public class c {
    private final int code;
    private final String message;

    public c(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int a() {
        return code;
    }

    public String b() {
        return message;
    }

    @Override
    public String toString() {
        return "errorCode:" + code + ", errorMessage:" + message;
    }
}
