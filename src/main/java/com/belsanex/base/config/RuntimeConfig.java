package com.belsanex.base.config;

import java.util.Collections;
import java.util.Map;

/**
 * Build-time values that take precedence over the runtime store's own map in RunTime.Get.
 * This build fixes none, so every key falls through to the map.
 */
public final class RuntimeConfig {

    private static final Map<String, String> VALUES = Collections.emptyMap();

    private RuntimeConfig() {
    }

    /** The fixed value of key, or null when the build fixes none. */
    public static String getValue(String key) {
        return VALUES.get(key);
    }
}
