package com.ixnobex.library.base.log;

/** Lowest level a {@link LogConfig} lets through: VERBOSE lets everything through, WARN only warnings and worse. */
public enum LogLevel {
    VERBOSE,
    WARN
}
