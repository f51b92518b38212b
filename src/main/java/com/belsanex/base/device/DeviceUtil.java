package com.belsanex.base.device;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;

import com.ixnobex.library.base.AppContextHolder;

/** Screen class and status-bar layout facts. */
public final class DeviceUtil {

    private DeviceUtil() {
    }

    /** True on large and x-large screens. */
    public static boolean isTablet() {
        Context ctx = AppContextHolder.getContext();
        if (ctx == null) return false;
        int size = ctx.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /** True where the content is laid out under a translucent status bar (API 19 and up). */
    public static boolean needsStatusBarOffset() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }
}
