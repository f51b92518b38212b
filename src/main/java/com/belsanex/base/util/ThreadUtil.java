/*
 * Posts work to the main thread through one Handler on the main looper, and runs background work
 * on one shared cached pool, which starts threads as needed and reuses idle ones. runOnMain and
 * runOnUiThread run the Runnable at once when already called on the main thread.
 */
package com.belsanex.base.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Main-thread posting and one shared background pool. */
public final class ThreadUtil {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final ExecutorService BACKGROUND = Executors.newCachedThreadPool();

    private ThreadUtil() {
    }

    public static void post(Runnable r) {
        MAIN.post(r);
    }

    public static void postDelayed(Runnable r, long delayMillis) {
        MAIN.postDelayed(r, delayMillis);
    }

    /**
     * Cancels only pending posts of this same Runnable instance made through MAIN.
     */
    public static void remove(Runnable r) {
        MAIN.removeCallbacks(r);
    }

    /** Runs at once when already on the main thread, otherwise posts to it. */
    public static void runOnMain(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            MAIN.post(r);
        }
    }

    public static void runOnUiThread(Runnable r) {
        runOnMain(r);
    }

    public static void runOnBackground(Runnable r) {
        BACKGROUND.execute(r);
    }
}
