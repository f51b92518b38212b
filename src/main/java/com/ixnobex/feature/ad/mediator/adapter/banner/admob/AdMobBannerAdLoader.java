/*
 * Creates a new AdMob banner view for each load call and wraps it as a BannerAd whose destroy
 * releases that view. The view's events go to the caller's listener: loaded, failed and clicked
 * through AdMobAdListener, plus impression, which this loader adds.
 */
package com.ixnobex.feature.ad.mediator.adapter.banner.admob;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.ixnobex.feature.ad.mediator.adapter.AdMobAdListener;
import com.ixnobex.feature.ad.mediator.adapter.banner.BannerAd;
import com.ixnobex.feature.ad.mediator.publish.adapter.AdAdapter;
import com.ixnobex.feature.ad.mediator.publish.adapter.AdAdapterConfig;

/**
 * Loads one AdMob 320x50 banner per call.
 */
public final class AdMobBannerAdLoader implements AdAdapter {

    @Override
    public void loadAd(Context context, AdAdapterConfig config, final AdAdapterListener listener) {
        final AdView adView = new AdView(context);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(config.adUnitId);
        // The wrapper is built before the listener, so every event reports the same BannerAd.
        final BannerAd banner = new BannerAd(adView, "admob", "", adView::destroy);
        adView.setAdListener(new AdMobAdListener(listener, banner) {
            @Override
            public void onAdImpression() {
                listener.onAdImpression(banner);
            }
        });
        // Uses a default request with no extra targeting.
        adView.loadAd(new AdRequest.Builder().build());
    }
}
