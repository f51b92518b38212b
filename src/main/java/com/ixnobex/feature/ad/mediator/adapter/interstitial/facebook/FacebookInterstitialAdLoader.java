/*
 * Builds an Audience Network interstitial for the configured unit and wraps it in an Interstitial
 * tagged "facebook". The show action plays it only once loaded. FacebookAdListener forwards the
 * SDK's callbacks to the mediator's listener. Before anything is created, the shared
 * FacebookAdStatus pause is checked, so a back-off fails the request at once.
 */
package com.ixnobex.feature.ad.mediator.adapter.interstitial.facebook;

import android.content.Context;

import com.facebook.ads.InterstitialAd;
import com.ixnobex.feature.ad.mediator.adapter.FacebookAdListener;
import com.ixnobex.feature.ad.mediator.adapter.interstitial.Interstitial;
import com.ixnobex.feature.ad.mediator.adapter.utils.FacebookAdStatus;
import com.ixnobex.feature.ad.mediator.publish.adapter.AdAdapter;
import com.ixnobex.feature.ad.mediator.publish.adapter.AdAdapterConfig;
import com.ixnobex.feature.ad.mediator.util.AdLog;

/**
 * Loads one Audience Network interstitial per call, unless FacebookAdStatus asks to skip.
 * Dismissing reports completed (true).
 */
public final class FacebookInterstitialAdLoader implements AdAdapter {

    @Override
    public void loadAd(Context context, AdAdapterConfig config, final AdAdapterListener listener) {
        // While the pause runs, no SDK object is made and the listener gets code 9 with a skip
        // message. Returning stops the load.
        if (FacebookAdStatus.shouldSkipLoad()) {
            AdLog.log("FacebookAdUtils", "skipLoadFbAd -> format:Interstitial, id:" + config.adUnitId);
            listener.onAdLoadFailed(9, "skip load current ad");
            return;
        }
        final InterstitialAd interstitialAd = new InterstitialAd(context, config.adUnitId);
        // isAdLoaded guards show, so calling it before a fill does nothing.
        final Interstitial ad = new Interstitial(interstitialAd, "facebook", () -> {
            if (interstitialAd.isAdLoaded()) {
                interstitialAd.show();
            }
        });
        // The listener is set before loadAd so that the load's outcome reaches the mediator.
        interstitialAd.setAdListener(new FacebookAdListener(listener, ad));
        interstitialAd.loadAd();
    }
}
