package com.ixnobex.feature.ad.mediator.adapter.interstitial.admob;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.ixnobex.feature.ad.mediator.publish.ad.AdInstance;
import com.ixnobex.feature.ad.mediator.publish.ad.AdItem;
import com.ixnobex.feature.ad.mediator.publish.adapter.AdAdapter;
import com.ixnobex.feature.ad.mediator.publish.adapter.AdAdapterConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads one AdMob interstitial per call. Opening counts as the impression; closing reports
 * completed (true).
 */
public final class AdMobInterstitialAdLoader implements AdAdapter {

    @Override
    public void loadAd(Context context, AdAdapterConfig config, final AdAdapterListener listener) {
        final InterstitialAd interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(config.adUnitId);
        final Interstitial ad = new Interstitial(interstitialAd);
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                List<AdItem> ads = new ArrayList<>();
                ads.add(ad);
                listener.onAdLoaded(ads);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                listener.onAdLoadFailed(errorCode, "");
            }

            @Override
            public void onAdOpened() {
                listener.onAdImpression(ad);
            }

            @Override
            public void onAdClicked() {
                listener.onAdClicked(ad);
            }

            @Override
            public void onAdClosed() {
                listener.onAdCompleted(ad, true);
            }
        });
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    public static final class Interstitial implements AdInstance {
        private final InterstitialAd interstitialAd;

        Interstitial(InterstitialAd interstitialAd) {
            this.interstitialAd = interstitialAd;
        }

        @Override
        public Object getAd() {
            return interstitialAd;
        }

        @Override
        public void show(Activity activity) {
            if (interstitialAd.isLoaded()) {
                interstitialAd.show();
            }
        }

        @Override
        public String getFormat() {
            return "interstitial";
        }

        @Override
        public String getPlatform() {
            return "admob";
        }

        @Override
        public String getAdTitle() {
            return "";
        }

        @Override
        public String getAdBody() {
            return "";
        }

        @Override
        public String getAdCallToAction() {
            return "";
        }
    }
}
