package com.telteto.center.app.crash.report;

import com.belsanex.base.CaughtExceptionReporter;

/** The network layer's crash reporter: hands each error on to the app's crash reporting. */
public class CrashReporter implements com.ixnobex.feature.network.publish.config.CrashReporter {

    @Override
    public void report(Throwable throwable, String extraInfo) {
        CaughtExceptionReporter.reportException(extraInfo == null ? throwable : new RuntimeException(extraInfo, throwable));
    }
}
