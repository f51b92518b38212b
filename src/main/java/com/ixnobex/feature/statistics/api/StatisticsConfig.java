package com.ixnobex.feature.statistics.api;

import com.ixnobex.feature.statistics.log.EventLogListener;

/**
 * Settings of the statistics service. Events are uploaded to baseUrl + apiPath; without a base
 * URL (debug set-up) they are only passed to the event logger.
 */
public final class StatisticsConfig {

    public final EventLogListener eventLogger;
    public final boolean debug;
    /** The host's app-info provider, kept as given. */
    public final Object appInfo;
    public final String baseUrl;
    public final String apiPath;

    private StatisticsConfig(Builder builder) {
        eventLogger = builder.eventLogger;
        debug = builder.debug;
        appInfo = builder.appInfo;
        baseUrl = builder.baseUrl;
        apiPath = builder.apiPath;
    }

    /** The upload URL, or null when no base URL is set. */
    public String uploadUrl() {
        if (baseUrl == null || baseUrl.isEmpty()) {
            return null;
        }
        return apiPath == null ? baseUrl : baseUrl + apiPath;
    }

    public static final class Builder {
        public EventLogListener eventLogger;
        public boolean debug;
        public Object appInfo;
        public String baseUrl;
        public String apiPath;

        public StatisticsConfig build() {
            return new StatisticsConfig(this);
        }
    }
}
