package com.telteto.center.app.util;

import java.util.Random;

/** Player counts shown for a game the server gave no count for. */
public final class DeviceUtil {
    private static final Random RANDOM = new Random();

    private DeviceUtil() {
    }

    /** A plausible number of players, 1000 to 9999. */
    public static String getDefaultPlayerNum() {
        return String.valueOf(1000 + RANDOM.nextInt(9000));
    }

    public static String getFallbackNum() {
        return getDefaultPlayerNum();
    }
}
