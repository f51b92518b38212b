package com.ixnobex.library.base.log;

import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The app's file log. Lines are appended, in order, on one background thread to
 * {@code config.path/config.fileName}.
 */
public final class VLog {
    private static final String TAG = "VLog";
    private static volatile LogConfig sConfig;
    private static ExecutorService sWriter;

    private VLog() {
    }

    /** Makes the configuration for a log in the folder {@code path} and makes it the current one. */
    public static synchronized LogConfig createConfig(String path) {
        sConfig = new LogConfig(path);
        return sConfig;
    }

    /**
     * Writes one line "time tag: message" to the log file; before createConfig only to logcat. A
     * config that asks for an encrypted file gets no line in it: VLog has no cipher, and the
     * file is not to hold the lines in plain text.
     */
    public static void print(final String tag, final String message) {
        Log.i(tag, message);
        final LogConfig config = sConfig;
        if (config == null || config.path == null || config.encrypt) {
            return;
        }
        final String line = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date())
                + " " + tag + ": " + message + "\n";
        writer().execute(new Runnable() {
            @Override
            public void run() {
                File dir = new File(config.path);
                dir.mkdirs();
                String name = config.fileName != null ? config.fileName : "vlog.log";
                Writer out = null;
                try {
                    out = new FileWriter(new File(dir, name), true);
                    out.write(line);
                } catch (IOException e) {
                    Log.w(TAG, "write log failed: " + e);
                } finally {
                    if (out != null) {
                        try {
                            out.close();
                        } catch (IOException ignored) {
                        }
                    }
                }
            }
        });
    }

    /** Lets the lines already handed over be written, then stops the writer thread. */
    public static synchronized void shutdown() {
        if (sWriter != null) {
            sWriter.shutdown();
            sWriter = null;
        }
    }

    private static synchronized ExecutorService writer() {
        if (sWriter == null) {
            sWriter = Executors.newSingleThreadExecutor();
        }
        return sWriter;
    }
}
