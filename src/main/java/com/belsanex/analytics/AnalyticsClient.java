package com.belsanex.analytics;

import android.annotation.SuppressLint;

import com.belsanex.network.common.NetworkHelper;
import com.ixnobex.feature.base.host.StatsEvent;
import com.ixnobex.feature.base.publish.StatsReporter;
import com.ixnobex.library.base.util.thread.TaskRunner;

import java.util.Map;
import java.util.Set;

/**
 * 统计打点客户端
 */
public final class AnalyticsClient {

    /**
     * The single instance is built when Holder is first loaded, and the class keeps no state of
     * its own.
     */
    public static final class Holder {
        @SuppressLint("StaticFieldLeak")
        private static AnalyticsClient instance = new AnalyticsClient();

        public static AnalyticsClient getInstance() {
            return instance;
        }
    }

    public static AnalyticsClient getInstance() {
        return Holder.getInstance();
    }

    /** The same single instance, for callers that read it as a field or call get(). */
    public static final AnalyticsClient instance = Holder.getInstance();

    public static AnalyticsClient get() {
        return Holder.getInstance();
    }

    /** For Kotlin callers that write AnalyticsClient.Companion.getInstance(). */
    public static final class Companion {
        public static AnalyticsClient getInstance() {
            return Holder.getInstance();
        }
    }

    /** Reporter.init() hands out the single instance, like getInstance(). */
    public static final class Reporter {
        public static AnalyticsClient init() {
            return Holder.getInstance();
        }
    }

    private AnalyticsClient() {
    
    }

    /**
     * Runs on TaskRunner, so the caller never waits on the report. logMap is read later on that
     * thread, so it should not change after this call.
     */
    public static void track(final String event, final Map<String, String> logMap) {
        TaskRunner.execute(1, new Runnable() {
            @Override
            public void run() {
                sendMap(event, logMap);
            }
        });
    }

    private static void sendMap(String event, Map<String, String> logMap) {
        StatsEvent statsEvent = StatsReporter.createEvent(event);
        NetworkHelper.addCommonParams(statsEvent);
        if (!logMap.isEmpty()) {
            Set<Map.Entry<String, String>> entrySet = logMap.entrySet();
            for (Map.Entry<String, String> entry : entrySet) {
                statsEvent.addParam(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
            }
        }
        statsEvent.send();
    }

    /** Same as track(event, values). */
    public static void onEvent(String event, Object... values) {
        track(event, values);
    }

    /**
     * Instance form of track(event, values), for Kotlin callers that write
     * AnalyticsClient.getInstance().track(..): Kotlin does not call a Java static through an
     * instance, and Java allows no instance method with the static one's parameters, hence the
     * CharSequence event. Java callers still resolve to the static track.
     */
    public void track(CharSequence event, Object... values) {
        track(event.toString(), values);
    }

    public static void track(final String event, final Object... values) {
        TaskRunner.execute(1, new Runnable() {
            @Override
            public void run() {
                sendArray(event, values);
            }
        });
    }

    /**
     * params must be an even-length key/value list. An odd count makes params[i + 1] run past the
     * end, and a null key fails on toString.
     */
    private static void sendArray(String event, Object[] params) {
        StatsEvent statsEvent = StatsReporter.createEvent(event);
        NetworkHelper.addCommonParams(statsEvent);
        // 参数按 key、value 交替排列
        int count = params.length;
        for (int i = 0; i < count; i = i + 2) {
            Object value = params[i + 1];
            statsEvent.addParam(params[i].toString(), value == null ? "" : value.toString());
        }
        statsEvent.send();
    }
}
