/*
 * Converts dp to pixels by handing the work straight to ScreenUtil.dp2px.
 */
package com.ixnobex.library.base.util;

import android.content.Context;

/** dp to pixel conversion. */
public final class DensityUtil {
    private DensityUtil() {
    }

    public static int dpToPx(Context context, float dp) {
        return ScreenUtil.dp2px(context, dp);
    }
}
