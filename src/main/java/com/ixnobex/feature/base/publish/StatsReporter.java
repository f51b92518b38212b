package com.ixnobex.feature.base.publish;

import com.ixnobex.feature.base.host.StatsEvent;

import java.util.HashMap;

/**
 * Entry point for statistics events. Events go to the {@link Sink} registered in ImplProvider;
 * with none registered they are dropped.
 */
public final class StatsReporter {
    private StatsReporter() {
    }

    /** What the statistics implementation registers to receive events. */
    public interface Sink {
        void onEvent(String event, HashMap<String, String> params);
    }

    public static StatsEvent createEvent(String name) {
        return new StatsEvent(name);
    }

    /** Called by {@link StatsEvent#report()}. */
    public static void dispatch(String name, HashMap<String, String> params) {
        Sink sink = ImplProvider.getImpl(Sink.class);
        if (sink != null) {
            sink.onEvent(name, params);
        }
    }
}
