package com.ixnobex.library.base.stats;

import android.content.Context;

import com.ixnobex.library.base.AppContextHolder;

/** Start-up of statistics: records the product id the app's events are reported under. */
public final class StatsInit {
    private static String sProduct;

    private StatsInit() {
    }

    public static void init(Context context, String product) {
        if (AppContextHolder.getContext() == null) {
            AppContextHolder.init(context);
        }
        sProduct = product;
    }

    /** The product id given at start-up, for the statistics implementation that uploads events. */
    public static String getProduct() {
        return sProduct;
    }
}
