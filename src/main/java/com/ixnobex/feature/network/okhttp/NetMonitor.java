package com.ixnobex.feature.network.okhttp;

/**
 * Receiver of request timings (see TimingInterceptor, which only checks that one is set).
 */
public interface NetMonitor {
}
