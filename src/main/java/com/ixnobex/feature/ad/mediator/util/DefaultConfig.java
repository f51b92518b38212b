/*
 * Copies a named asset into memory in 4096-byte chunks and decodes it as UTF-8. A null context, a
 * missing asset or any read error gives "" instead.
 */
package com.ixnobex.feature.ad.mediator.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * Reads a bundled default config from the app's assets; "" when it is missing.
 */
public final class DefaultConfig {
    private DefaultConfig() {
    }

    public static String getString(Context context, String name) {
        if (context == null) {
            return "";
        }
        try (InputStream in = context.getAssets().open(name)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            // read returns -1 at end of stream, which ends the loop.
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            // The bytes are decoded only once they are all collected, so a multibyte character
            // split across two chunks still decodes correctly.
            return out.toString("UTF-8");
        } catch (Exception e) {
            AdLog.e("DefaultConfig", "no default config " + name + ": " + e);
            return "";
        }
    }
}
