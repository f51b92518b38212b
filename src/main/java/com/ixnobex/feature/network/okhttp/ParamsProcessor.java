package com.ixnobex.feature.network.okhttp;

import java.util.Map;

/**
 * Adds or changes request params in place before they are sent.
 */
public interface ParamsProcessor {

    /**
     * @return true when it put params of its own into the map
     */
    boolean process(Map<String, String> params);
}
