package com.belsanex.base.notch;

import android.os.Build;
import android.view.View;
import android.view.WindowInsets;

/**
 * Notch (display cutout) detection.
 */
public final class NotchUtil {

    private NotchUtil() {
    }

    /**
     * True when the window the view is attached to has a display cutout. Before Android 9 there is
     * no cutout API, and a view not attached to a window has no insets: both give false.
     */
    public static boolean hasNotch(View view) {
        if (view == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return false;
        }
        WindowInsets insets = view.getRootWindowInsets();
        return insets != null && insets.getDisplayCutout() != null;
    }
}
