package com.ixnobex.feature.statistics.log;

import java.util.HashMap;

/**
 * Sees every statistics event as it is handed to the statistics service (name and key/value
 * params), e.g. to echo it to logcat.
 */
public interface EventLogListener {

    void onEvent(String event, HashMap<String, String> params);
}
