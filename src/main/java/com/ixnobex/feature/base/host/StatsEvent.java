package com.ixnobex.feature.base.host;

import com.ixnobex.feature.statistics.impl.StatisticsServiceImpl;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One statistics event: a name plus key/value params, handed to the statistics service by
 * send() (report() is the same).
 */
public final class StatsEvent {

    private final String name;
    private final Map<String, String> params = new LinkedHashMap<>();

    public StatsEvent(String name) {
        this.name = name;
    }

    public void addParam(String key, String value) {
        params.put(key, value);
    }

    public StatsEvent put(String key, String value) {
        params.put(key, value);
        return this;
    }

    public void send() {
        StatisticsServiceImpl.getInstance().onEvent(name, params);
    }

    public void report() {
        send();
    }
}
