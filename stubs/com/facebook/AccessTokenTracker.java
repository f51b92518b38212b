// Stand-in for the Facebook SDK's com.facebook.AccessTokenTracker, with the obfuscated fields the
// app reads: a = the receiver, b = the context it is registered with, c = tracking. It starts
// tracking when made (the SDK must be initialized). The stand-in token never changes, so
// onCurrentAccessTokenChanged is only called if someone sends the change broadcast.
package com.facebook;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

public abstract class AccessTokenTracker {
    public static final String ACTION_CURRENT_ACCESS_TOKEN_CHANGED = "com.facebook.sdk.ACTION_CURRENT_ACCESS_TOKEN_CHANGED";

    public final BroadcastReceiver a;
    public final Context b;
    public boolean c;

    public AccessTokenTracker() {
        b = g.applicationContext;
        a = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                onCurrentAccessTokenChanged(null, AccessToken.getCurrentAccessToken());
            }
        };
        IntentFilter filter = new IntentFilter(ACTION_CURRENT_ACCESS_TOKEN_CHANGED);
        if (Build.VERSION.SDK_INT >= 33) {
            b.registerReceiver(a, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            b.registerReceiver(a, filter);
        }
        c = true;
    }

    protected abstract void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken);
}
