// Stand-in for the Facebook SDK's FacebookSdk as the app calls it under its obfuscated name
// com.facebook.g: a(String) sets the application id, a(Context) initializes the SDK,
// a(Context, InitializeCallback) initializes it and then calls back on the main thread.
package com.facebook;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class g {
    static String applicationId;
    static Context applicationContext;

    private g() {
    }

    /** FacebookSdk.InitializeCallback. */
    public interface InitializeCallback {
        void onInitialized();
    }

    public static void a(String appId) {
        applicationId = appId;
    }

    public static void a(Context context) {
        applicationContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static void a(Context context, InitializeCallback callback) {
        a(context);
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(callback::onInitialized);
        }
    }

    static boolean isInitialized() {
        return applicationContext != null;
    }
}
