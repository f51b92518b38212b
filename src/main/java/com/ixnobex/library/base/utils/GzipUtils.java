/*
 * Turns gzip-compressed bytes back into text.
 */
package com.ixnobex.library.base.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;

/** gzip helpers. */
public final class GzipUtils {
    private GzipUtils() {
    }

    /** Inflates gzip bytes and decodes them as text in {@code charset}; "" if they are not valid gzip. */
    public static String uncompressToString(byte[] bytes, String charset) {
        // Empty or null input returns "" before any stream is built.
        if (bytes == null || bytes.length == 0) {
            return "";
        }
        try {
            // A bad gzip header throws here; the exception is an IOException, so it ends in the
            // catch below.
            GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(bytes));
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                byte[] buf = new byte[8192];
                int n;
                // read returns -1 at the end of the data, so the loop copies every inflated byte
                // before stopping.
                while ((n = in.read(buf)) >= 0) {
                    out.write(buf, 0, n);
                }
            } finally {
                in.close();
            }
            return out.toString(charset);
        } catch (IOException e) {
            return "";
        }
    }
}
