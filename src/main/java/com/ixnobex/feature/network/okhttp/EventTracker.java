/*
 * Times OkHttp calls through a listener factory that must be set on a client builder before
 * anything is recorded; one shared instance keeps each running call's start time and success flag
 * in a map other code reaches directly.
 */
package com.ixnobex.feature.network.okhttp;

import android.util.Log;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Call;
import okhttp3.EventListener;

/**
 * Follows each call from start to end: {@link #callInfoMap} holds an entry while the call runs
 * (DecryptInterceptor marks it successful from the response's status), and the end of the call
 * is logged with its duration and outcome.
 */
public final class EventTracker {

    private static final String TAG = "OkHttpEventManager";

    private static final EventTracker INSTANCE = new EventTracker();

    /**
     * Concurrent because listeners run on OkHttp's threads while other code reads and writes
     * entries.
     */
    public final Map<Call, CallInfo> callInfoMap = new ConcurrentHashMap<>();

    public final EventListener.Factory eventListenerFactory = new EventListener.Factory() {
        @Override
        public EventListener create(Call call) {
            // Each call gets a new listener holding no state; every record lives in callInfoMap.
            return new CallListener();
        }
    };

    private EventTracker() {
    }

    public static EventTracker getInstance() {
        return INSTANCE;
    }

    public static String describe(Call call) {
        return call.request().method() + " " + call.request().url();
    }

    public static final class CallInfo {
        public final long startTime;
        public boolean success;

        CallInfo(long startTime) {
            this.startTime = startTime;
        }
    }

    private final class CallListener extends EventListener {
        @Override
        public void callStart(Call call) {
            // Elapsed time is end minus this, e.g. a start of 1000 and an end of 1250 log 250ms.
            callInfoMap.put(call, new CallInfo(System.currentTimeMillis()));
        }

        @Override
        public void callEnd(Call call) {
            // Removing drops the entry at the end, so the map holds only running calls; a call
            // with no entry logs nothing.
            CallInfo info = callInfoMap.remove(call);
            if (info != null) {
                Log.d(TAG, "callEnd: " + describe(call) + " success=" + info.success
                        + " " + (System.currentTimeMillis() - info.startTime) + "ms");
            }
        }

        @Override
        public void callFailed(Call call, IOException ioe) {
            CallInfo info = callInfoMap.remove(call);
            if (info != null) {
                Log.d(TAG, "callFailed: " + describe(call) + " " + ioe
                        + " " + (System.currentTimeMillis() - info.startTime) + "ms");
            }
        }
    }
}
