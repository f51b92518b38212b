/*
 * Checks the active network through ConnectivityManager. When the device is online, the task runs
 * at once on the caller's thread. Otherwise a receiver for connectivity broadcasts waits, runs the
 * task on the first broadcast that finds the device connected, and then unregisters itself. A null
 * context drops the task silently.
 */
package com.ixnobex.feature.ad.mediator.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Runs a task now when the device is online, else once at the next connectivity change that
 * brings it online.
 */
public final class ThreadUtil {
    private ThreadUtil() {
    }

    private static boolean isConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static void runOnNetworkConnected(Context context, final Runnable task) {
        if (context == null) {
            return;
        }
        // Registering on the application context keeps the receiver from holding a short-lived
        // context such as an activity.
        final Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (isConnected(app)) {
            task.run();
            return;
        }
        // Broadcasts that arrive while the device is still offline are ignored. Unregistering
        // before running the task keeps a second broadcast from running it again. The task then
        // runs on the main thread.
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                if (isConnected(app)) {
                    app.unregisterReceiver(this);
                    task.run();
                }
            }
        }, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }
}
