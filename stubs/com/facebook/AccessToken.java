// Stand-in for the Facebook SDK's com.facebook.AccessToken. Once the SDK is initialized the
// current token is that of a plain account (fixed user id, token derived from it), so the app's
// own code can log in with its server.
package com.facebook;

public final class AccessToken {
    private static final AccessToken PLAIN = new AccessToken("100000000000001");

    private final String userId;

    private AccessToken(String userId) {
        this.userId = userId;
    }

    public static AccessToken getCurrentAccessToken() {
        return g.isInitialized() ? PLAIN : null;
    }

    public String getToken() {
        return "facebook-access-token-" + userId;
    }

    public String getUserId() {
        return userId;
    }
}
