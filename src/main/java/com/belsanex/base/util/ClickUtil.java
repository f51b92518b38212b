package com.belsanex.base.util;

/** Older name of the repeated-tap guard; answers through {@link ClickGuard}. */
public final class ClickUtil {

    private ClickUtil() {
    }

    public static boolean isFastClick() {
        return ClickGuard.isFastClick();
    }

    public static boolean isFastDoubleClick() {
        return ClickGuard.isFastClick();
    }
}
