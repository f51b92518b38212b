// Stand-in for Google Mobile Ads' com.google.android.gms.ads.MobileAds (SDK not available here).
package com.google.android.gms.ads;

import android.content.Context;

public final class MobileAds {
    private MobileAds() {
    }

    /** Nothing to start: the stand-in ads need no SDK state. */
    public static void initialize(Context context) {
    }

    /** The stand-in ads play no sound. */
    public static void setAppVolume(float volume) {
    }
}
