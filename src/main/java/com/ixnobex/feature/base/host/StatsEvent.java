package com.ixnobex.feature.base.host;

import com.ixnobex.feature.base.publish.StatsReporter;

import java.util.HashMap;

/** One statistics event: a name and its parameters, handed over with {@link #report()} / {@link #send()}. */
public final class StatsEvent {
    private final String name;
    private final HashMap<String, String> params = new HashMap<>();

    public StatsEvent(String name) {
        this.name = name;
    }

    public StatsEvent put(String key, String value) {
        params.put(key, value);
        return this;
    }

    public StatsEvent addParam(String key, String value) {
        return put(key, value);
    }

    /** Hands the event to the registered statistics implementation. */
    public void report() {
        StatsReporter.dispatch(name, new HashMap<>(params));
    }

    public void send() {
        report();
    }
}
