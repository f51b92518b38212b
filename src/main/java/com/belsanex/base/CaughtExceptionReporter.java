/*
 * Forwards an exception that a caller has already caught to Bugly's crash reporting.
 */
package com.belsanex.base;

import com.tencent.bugly.crashreport.CrashReport;

public final class CaughtExceptionReporter {

    /**
     * Report a caught exception.
     */
    public static void reportException(Throwable e) {
        CrashReport.postCatchedException(e);
    }
}
