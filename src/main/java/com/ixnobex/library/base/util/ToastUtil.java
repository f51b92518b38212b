/*
 * Shows a short toast for a string resource, and does nothing when the context is null.
 */
package com.ixnobex.library.base.util;

import android.content.Context;
import android.widget.Toast;

/** Short toasts from string resources. */
public final class ToastUtil {
    private ToastUtil() {
    }

    public static void show(Context context, int resId) {
        if (context == null) {
            return;
        }
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }
}
