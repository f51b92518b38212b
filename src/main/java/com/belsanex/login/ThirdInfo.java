package com.belsanex.login;

/**
 * A Facebook or Google account as the sign-in SDK gives it, for the third-party log-in with the
 * server.
 */
public class ThirdInfo {

    /** "facebook" or "google" */
    public String platform;
    public String id;
    /** the SDK's access token (Facebook) or id token (Google) */
    public String token;
    public String name;
    public String email;
    public String avatar;
}
