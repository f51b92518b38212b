// Stand-in for Google sign-in's com.google.android.gms.auth.api.signin.GoogleSignInAccount: the
// plain account the stand-in signs in with (fixed values, no photo).
package com.google.android.gms.auth.api.signin;

import android.net.Uri;

public class GoogleSignInAccount {
    GoogleSignInAccount() {
    }

    public String getId() {
        return "100000000000000000001";
    }

    public String getEmail() {
        return "player@example.com";
    }

    public String getDisplayName() {
        return "Player";
    }

    public Uri getPhotoUrl() {
        return null;
    }

    /** What the app sends its server as the Google token. */
    public String getIdToken() {
        return "google-id-token-" + getId();
    }
}
