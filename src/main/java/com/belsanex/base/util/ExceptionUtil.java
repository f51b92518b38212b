package com.belsanex.base.util;

import com.belsanex.base.CaughtExceptionReporter;

/** Caught exceptions that should not reach the caller: logged and reported as caught. */
public final class ExceptionUtil {

    private ExceptionUtil() {
    }

    public static void handle(Throwable e) {
        if (e == null) return;
        Logger.logException(e);
        CaughtExceptionReporter.reportException(e);
    }
}
