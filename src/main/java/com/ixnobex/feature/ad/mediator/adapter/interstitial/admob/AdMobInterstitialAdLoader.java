/*
 * Builds an AdMob interstitial for the configured unit and wraps it in an Interstitial tagged
 * "admob". The listener is wired to the SDK before the load starts. The wrapper's show action
 * plays the ad only after it has loaded. Opening and closing callbacks are turned into impression
 * and completion reports; all other SDK callbacks are left to AdMobAdListener.
 */
package com.ixnobex.feature.ad.mediator.adapter.interstitial.admob;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.ixnobex.feature.ad.mediator.adapter.AdMobAdListener;
import com.ixnobex.feature.ad.mediator.adapter.interstitial.Interstitial;
import com.ixnobex.feature.ad.mediator.publish.adapter.AdAdapter;
import com.ixnobex.feature.ad.mediator.publish.adapter.AdAdapterConfig;

/**
 * Loads one AdMob interstitial per call. Opening counts as the impression; closing reports
 * completed (true).
 */
public final class AdMobInterstitialAdLoader implements AdAdapter {

    @Override
    public void loadAd(Context context, AdAdapterConfig config, final AdAdapterListener listener) {
        final InterstitialAd interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(config.adUnitId);
        // The show action checks isLoaded first, so running it before the fill arrives does
        // nothing instead of showing.
        final Interstitial ad = new Interstitial(interstitialAd, "admob", () -> {
            if (interstitialAd.isLoaded()) {
                interstitialAd.show();
            }
        });
        interstitialAd.setAdListener(new AdMobAdListener(listener, ad) {
            @Override
            public void onAdOpened() {
                listener.onAdImpression(ad);
            }

            @Override
            public void onAdClosed() {
                listener.onAdCompleted(ad, true);
            }
        });
        // The listener is attached before loading starts, so no callback from this load can be
        // missed.
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }
}
