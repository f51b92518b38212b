package com.belsanex.base.util;

import android.os.Environment;
import android.os.StatFs;

/** Free space of the internal data partition. */
public final class StorageUtil {

    /** Below this many free bytes the device counts as short of space. */
    private static final long SHORT_OF_SPACE_BYTES = 100L * 1024 * 1024;

    private StorageUtil() {
    }

    public static long getAvailableBytes() {
        try {
            StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
            return stat.getAvailableBytes();
        } catch (Exception e) {
            Logger.logException(e);
            return 0;
        }
    }

    public static boolean isShortOfSpace() {
        return getAvailableBytes() < SHORT_OF_SPACE_BYTES;
    }
}
