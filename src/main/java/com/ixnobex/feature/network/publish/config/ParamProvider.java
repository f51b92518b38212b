package com.ixnobex.feature.network.publish.config;

import java.util.Map;

/**
 * Supplies the public params sent with every request.
 */
public interface ParamProvider {

    /** The current public params, as a new map each time. */
    Map<String, String> getParams();
}
