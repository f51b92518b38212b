package com.ixnobex.library.base.log;

/**
 * Settings of the file log, made by {@link VLog#createConfig(String)}. VLog keeps the instance it
 * returns, so fields the caller sets afterwards take effect for the following lines.
 */
public final class LogConfig {
    /** Folder the log file is written to. */
    public final String path;
    /** Output type as set by the app (2 = written to the file). */
    public int type;
    public LogLevel level = LogLevel.VERBOSE;
    /** Whether the file should be stored encrypted. */
    public boolean encrypt;
    /** Name of the file inside {@link #path}. */
    public String fileName;

    LogConfig(String path) {
        this.path = path;
    }
}
