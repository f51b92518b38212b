package com.ixnobex.library.base.util;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

/** Screen sizes and dp to pixel conversion. A null context uses the system's display metrics. */
public final class ScreenUtil {
    private ScreenUtil() {
    }

    private static DisplayMetrics metrics(Context context) {
        Resources res = context != null ? context.getResources() : Resources.getSystem();
        return res.getDisplayMetrics();
    }

    /** dp to whole pixels, rounded to nearest. */
    public static int dp2px(Context context, float dp) {
        return (int) (dp * metrics(context).density + 0.5f);
    }

    public static int dp(Context context, float dp) {
        return dp2px(context, dp);
    }

    public static int dpToPx(Context context, float dp) {
        return dp2px(context, dp);
    }

    /** Screen width in pixels. */
    public static int getScreenWidth(Context context) {
        return metrics(context).widthPixels;
    }

    public static int screenWidth(Context context) {
        return getScreenWidth(context);
    }

    /** Screen height in pixels. */
    public static int getScreenHeight(Context context) {
        return metrics(context).heightPixels;
    }
}
