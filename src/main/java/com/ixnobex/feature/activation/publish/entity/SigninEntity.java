package com.ixnobex.feature.activation.publish.entity;

/** The sign-in answer: the did plus the country of the request's IP and the reinstall flag. */
public class SigninEntity extends DidEntity {
    public String ipcountry;
    /** 1: the server asks for the install report again. */
    public int reinstall;

    public String getIpcountry() {
        return ipcountry;
    }

    public int getReinstall() {
        return reinstall;
    }
}
