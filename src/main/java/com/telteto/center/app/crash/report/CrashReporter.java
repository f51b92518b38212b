package com.telteto.center.app.crash.report;

import com.belsanex.base.CrashReporter2;

/** The network layer's crash reporter: hands each error on to the app's crash reporting. */
public class CrashReporter implements com.ixnobex.feature.network.publish.config.CrashReporter {

    @Override
    public void report(Throwable throwable, String extraInfo) {
        CrashReporter2.reportException(extraInfo == null ? throwable : new RuntimeException(extraInfo, throwable));
    }
}
