package com.belsanex.network.constant;

/**
 * Constants and the user values sent with the activity API requests (see HeaderInterceptor and
 * the params processor HttpClientFactory). The lobby's page id stands under all the names its
 * callers use: the lobby lists modules only, so it is also the page without a list footer.
 */
public final class NetworkConstants {

    /** Page id of the lobby (main) page. */
    public static final String PAGE_ID = "1";
    public static final String SOURCE = PAGE_ID;
    public static final String source = PAGE_ID;
    public static final String PAGE_ID_NO_FOOTER = PAGE_ID;

    private static final NetworkConstants INSTANCE = new NetworkConstants();

    private volatile String userId = "";
    private volatile String loginType = "guest";

    private NetworkConstants() {
    }

    public static NetworkConstants getInstance() {
        return INSTANCE;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId == null ? "" : userId;
    }

    /** One of login_full, login_google, login_facebook, login_half, guest. */
    public String getLoginType() {
        return loginType;
    }

    public void setLoginType(String loginType) {
        this.loginType = loginType == null ? "" : loginType;
    }
}
