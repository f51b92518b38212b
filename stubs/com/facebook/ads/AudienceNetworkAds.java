// Stand-in for Facebook Audience Network's com.facebook.ads.AudienceNetworkAds (SDK not available here).
package com.facebook.ads;

import android.content.Context;

public final class AudienceNetworkAds {
    private AudienceNetworkAds() {
    }

    /** Nothing to start: the stand-in ads need no SDK state. */
    public static void initialize(Context context) {
    }
}
