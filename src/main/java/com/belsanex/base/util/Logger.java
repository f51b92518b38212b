package com.belsanex.base.util;

import android.util.Log;

/**
 * The app's log facade over android.util.Log. Tags may be strings or {@link LogTag}s; null
 * messages are written as "null". Throwables are written with their stack trace.
 */
public final class Logger {

    private static final String DEFAULT_TAG = "GameCenter";

    private Logger() {
    }

    /** A named log tag, kept as a constant by the class that logs. */
    public static class LogTag {
        public final String name;

        public LogTag(String name) {
            this.name = name;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    /** The same tag under its short name. */
    public static class Tag extends LogTag {
        public Tag(String name) {
            super(name);
        }
    }

    private static String tag(Object tag) {
        return tag == null ? DEFAULT_TAG : tag.toString();
    }

    private static String text(String msg) {
        return msg == null ? "null" : msg;
    }

    public static void d(String tag, String msg) {
        Log.d(tag(tag), text(msg));
    }

    public static void d(LogTag tag, String msg) {
        d(tag(tag), msg);
    }

    public static void debug(String tag, String msg) {
        d(tag, msg);
    }

    public static void debug(LogTag tag, String msg) {
        d(tag(tag), msg);
    }

    public static void log(String tag, String msg) {
        d(tag, msg);
    }

    public static void log(LogTag tag, String msg) {
        d(tag(tag), msg);
    }

    public static void info(String tag, String msg) {
        Log.i(tag(tag), text(msg));
    }

    public static void info(LogTag tag, String msg) {
        info(tag(tag), msg);
    }

    public static void warn(String tag, String msg) {
        Log.w(tag(tag), text(msg));
    }

    public static void warn(LogTag tag, String msg) {
        warn(tag(tag), msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag(tag), text(msg));
    }

    public static void e(LogTag tag, String msg) {
        e(tag(tag), msg);
    }

    public static void error(String tag, String msg) {
        e(tag, msg);
    }

    public static void error(LogTag tag, String msg) {
        e(tag(tag), msg);
    }

    /** Writes the throwable with its stack trace. */
    public static void e(Throwable t) {
        Log.e(DEFAULT_TAG, t == null ? "null" : String.valueOf(t.getMessage()), t);
    }

    public static void error(Throwable t) {
        e(t);
    }

    public static void log(Throwable t) {
        e(t);
    }

    public static void logError(Throwable t) {
        e(t);
    }

    public static void logException(Throwable t) {
        e(t);
    }

    public static void logThrowable(Throwable t) {
        e(t);
    }

    public static void printStackTrace(Throwable t) {
        e(t);
    }
}
