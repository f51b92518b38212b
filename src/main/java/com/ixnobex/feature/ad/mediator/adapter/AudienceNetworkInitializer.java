/*
 * Constructing it starts the Audience Network SDK with the given context; nothing is kept.
 */
package com.ixnobex.feature.ad.mediator.adapter;

import android.content.Context;

import com.facebook.ads.AudienceNetworkAds;

public final class AudienceNetworkInitializer {

    public AudienceNetworkInitializer(Context context) {

        AudienceNetworkAds.initialize(context);
    }
}
