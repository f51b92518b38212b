package com.ixnobex.library.base.util;

import java.util.Locale;

/** Text formatting of numbers. */
public final class FormatUtil {
    private FormatUtil() {
    }

    /** A byte count as text in B, KB, MB or GB, e.g. 1536 gives "1.50KB". */
    public static String formatSize(long bytes) {
        if (bytes < 1024) {
            return bytes + "B";
        }
        String[] units = {"KB", "MB", "GB"};
        double value = bytes / 1024.0;
        int unit = 0;
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        return String.format(Locale.US, "%.2f%s", value, units[unit]);
    }
}
