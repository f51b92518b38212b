package com.ixnobex.feature.ad.mediator.adapter.utils;

import com.google.android.gms.ads.formats.NativeAdOptions;

/**
 * Maps the mediator's AdChoices corner (0 top left, 1 top right, 2 bottom right, 3 bottom left)
 * to AdMob's constant; anything else is top right.
 */
public final class AdChoicesUtils {
    private AdChoicesUtils() {
    }

    public static int toAdMobPlacement(int position) {
        switch (position) {
            case 0:
                return NativeAdOptions.ADCHOICES_TOP_LEFT;
            case 2:
                return NativeAdOptions.ADCHOICES_BOTTOM_RIGHT;
            case 3:
                return NativeAdOptions.ADCHOICES_BOTTOM_LEFT;
            default:
                return NativeAdOptions.ADCHOICES_TOP_RIGHT;
        }
    }
}
