package com.ixnobex.feature.network.publish.config;

/**
 * Receives unexpected errors met while handling requests.
 */
public interface CrashReporter {

    void report(Throwable throwable, String extraInfo);
}
