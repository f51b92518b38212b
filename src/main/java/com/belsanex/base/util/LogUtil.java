/*
 * Keeps older call styles working by forwarding each call unchanged to the top-level Logger. The
 * nested Tag and LogTag are subclasses of Logger.LogTag, so their instances can be passed wherever
 * a Logger.LogTag is taken.
 */
package com.belsanex.base.util;

/**
 * The older log entry points (tag objects, a Printer and a nested Logger); all of them write
 * through {@link com.belsanex.base.util.Logger}.
 */
public final class LogUtil {

    private LogUtil() {
    }

    public static class Tag extends com.belsanex.base.util.Logger.LogTag {
        public Tag(String name) {
            super(name);
        }
    }

    public static class LogTag extends com.belsanex.base.util.Logger.LogTag {
        public LogTag(String name) {
            super(name);
        }
    }

    /**
     * This nested class has the same name as the top-level Logger, which is why every call in this
     * file spells out the full package name.
     */
    public static final class Logger {
        private Logger() {
        }

        /**
         * Writes at debug level, the same as Logger.log.
         */
        public static void log(com.belsanex.base.util.Logger.LogTag tag, String msg) {
            com.belsanex.base.util.Logger.log(tag, msg);
        }
    }

    public static final class Printer {
        private Printer() {
        }

        public static void debug(com.belsanex.base.util.Logger.LogTag tag, String msg) {
            com.belsanex.base.util.Logger.debug(tag, msg);
        }

        public static void error(com.belsanex.base.util.Logger.LogTag tag, String msg) {
            com.belsanex.base.util.Logger.error(tag, msg);
        }
    }

    public static void log(String tag, String msg) {
        com.belsanex.base.util.Logger.log(tag, msg);
    }

    /**
     * Writes at error level, the same as Printer.error.
     */
    public static void logError(com.belsanex.base.util.Logger.LogTag tag, String msg) {
        com.belsanex.base.util.Logger.error(tag, msg);
    }
}
