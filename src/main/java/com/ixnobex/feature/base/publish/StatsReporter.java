package com.ixnobex.feature.base.publish;

import com.ixnobex.feature.base.host.StatsEvent;
import com.ixnobex.feature.statistics.api.StatisticsService;

import java.util.Map;

/**
 * Entry point for statistics events: createEvent(name) for a builder, or
 * getInstance().report(name, key1, value1, ...) for a one-line event. Events go to the
 * StatisticsService registered in ImplProvider; with none registered they are dropped.
 */
public final class StatsReporter {

    private static final StatsReporter INSTANCE = new StatsReporter();

    private StatsReporter() {
    }

    public static StatsReporter getInstance() {
        return INSTANCE;
    }

    public static StatsEvent createEvent(String event) {
        return new StatsEvent(event);
    }

    /** keyValues alternate key, value; a null value is sent as "". */
    public void report(String event, Object... keyValues) {
        StatsEvent statsEvent = createEvent(event);
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            Object value = keyValues[i + 1];
            statsEvent.addParam(String.valueOf(keyValues[i]), value == null ? "" : value.toString());
        }
        statsEvent.send();
    }

    /** Called by {@link StatsEvent#send()}. */
    public static void dispatch(String name, Map<String, String> params) {
        StatisticsService service = ImplProvider.getImpl(StatisticsService.class);
        if (service != null) {
            service.onEvent(name, params);
        }
    }
}
