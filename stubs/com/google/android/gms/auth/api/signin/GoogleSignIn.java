// Stand-in for Google sign-in's com.google.android.gms.auth.api.signin.GoogleSignIn. Any result
// that comes back from the sign-in intent signs in the plain GoogleSignInAccount; no result data
// (the screen was left) fails with status 12501, SIGN_IN_CANCELLED.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignIn {
    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient();
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (data == null) return Tasks.forException(new ApiException(12501));
        return Tasks.forResult(new GoogleSignInAccount());
    }
}
