package com.ixnobex.feature.statistics.api;

import java.util.Map;

/**
 * Collects statistics events and uploads them in batches. The implementation is
 * {@code com.ixnobex.feature.statistics.impl.StatisticsServiceImpl.getInstance()}.
 */
public interface StatisticsService {

    void init(StatisticsConfig config);

    /** Queues one event; params are copied. */
    void onEvent(String event, Map<String, String> params);

    /** Uploads the queued events now instead of waiting for the batch. */
    void flush();
}
