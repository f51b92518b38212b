package com.ixnobex.feature.ad.mediator.adapter.interstitial.facebook;

import android.app.Activity;
import android.content.Context;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.ixnobex.feature.ad.mediator.adapter.utils.FacebookAdStatus;
import com.ixnobex.feature.ad.mediator.publish.ad.AdInstance;
import com.ixnobex.feature.ad.mediator.publish.ad.AdItem;
import com.ixnobex.feature.ad.mediator.publish.adapter.AdAdapter;
import com.ixnobex.feature.ad.mediator.publish.adapter.AdAdapterConfig;
import com.ixnobex.feature.ad.mediator.util.AdLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads one Audience Network interstitial per call, unless FacebookAdStatus asks to skip.
 * Dismissing reports completed (true).
 */
public final class FacebookInterstitialAdLoader implements AdAdapter {

    @Override
    public void loadAd(Context context, AdAdapterConfig config, final AdAdapterListener listener) {
        if (FacebookAdStatus.shouldSkipLoad()) {
            AdLog.log("FacebookAdUtils", "skipLoadFbAd -> format:Interstitial, id:" + config.adUnitId);
            listener.onAdLoadFailed(9, "skip load current ad");
            return;
        }
        final InterstitialAd interstitialAd = new InterstitialAd(context, config.adUnitId);
        final Interstitial ad = new Interstitial(interstitialAd);
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad a) {
            }

            @Override
            public void onInterstitialDismissed(Ad a) {
                listener.onAdCompleted(ad, true);
            }

            @Override
            public void onError(Ad a, AdError adError) {
                listener.onAdLoadFailed(adError.getErrorCode(), adError.getErrorMessage());
                FacebookAdStatus.onLoadError(adError.getErrorCode());
            }

            @Override
            public void onAdLoaded(Ad a) {
                List<AdItem> ads = new ArrayList<>();
                ads.add(ad);
                listener.onAdLoaded(ads);
                FacebookAdStatus.onLoadSuccess();
            }

            @Override
            public void onAdClicked(Ad a) {
                listener.onAdClicked(ad);
            }

            @Override
            public void onLoggingImpression(Ad a) {
                listener.onAdImpression(ad);
            }
        });
        interstitialAd.loadAd();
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
            if (interstitialAd.isAdLoaded()) {
                interstitialAd.show();
            }
        }

        @Override
        public String getFormat() {
            return "interstitial";
        }

        @Override
        public String getPlatform() {
            return "facebook";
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
