package com.ixnobex.feature.activation.publish.entity;

/** The device id the server gave this install, with its signature, key and extra data. */
public class DidEntity {
    public String did;
    public String sign;
    public String key;
    public String extra;

    public DidEntity() {
    }

    public DidEntity(String did, String sign, String key, String extra) {
        this.did = did;
        this.sign = sign;
        this.key = key;
        this.extra = extra;
    }

    public String getDid() {
        return did;
    }
}
