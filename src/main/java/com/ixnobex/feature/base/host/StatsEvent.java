package com.ixnobex.feature.base.host;

import com.ixnobex.feature.base.publish.StatsReporter;

import java.util.LinkedHashMap;
import java.util.Map;

/** One statistics event: a name and its parameters, handed over with {@link #send()} / {@link #report()}. */
public final class StatsEvent {
    private final String name;
    private final Map<String, String> params = new LinkedHashMap<>();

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

    /** Hands the event to the registered statistics service. */
    public void send() {
        StatsReporter.dispatch(name, params);
    }

    public void report() {
        send();
    }
}
