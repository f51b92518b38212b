/*
 * Constructing it starts the Google Mobile Ads SDK with the given context and mutes ad audio.
 */
package com.ixnobex.feature.ad.mediator.adapter;

import android.content.Context;

import com.google.android.gms.ads.MobileAds;

public final class AdMobSdkInitializer {

    public AdMobSdkInitializer(Context context) {
        MobileAds.initialize(context);
        // An app volume of zero makes the SDK play ad audio muted.
        MobileAds.setAppVolume(0f);
    }
}
