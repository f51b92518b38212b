/*
 * Turns Audience Network callbacks into the mediator's adapter events for the single ad it was
 * built with, wrapping that ad in a one-item list on load. Load results also go to
 * FacebookAdStatus, after the listener has been told; FacebookBannerAdLoader checks that status
 * before each load.
 */
package com.ixnobex.feature.ad.mediator.adapter;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;
import com.ixnobex.feature.ad.mediator.adapter.utils.FacebookAdStatus;
import com.ixnobex.feature.ad.mediator.publish.ad.AdItem;
import com.ixnobex.feature.ad.mediator.publish.adapter.AdAdapter.AdAdapterListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Reports an Audience Network banner's (as its AdListener) or interstitial's events for its one ad,
 * and keeps FacebookAdStatus up to date. Dismissing an interstitial reports completed (true).
 */
public final class FacebookAdListener implements InterstitialAdListener {
    private final AdAdapterListener listener;
    private final AdItem ad;

    public FacebookAdListener(AdAdapterListener listener, AdItem ad) {
        this.listener = listener;
        this.ad = ad;
    }

    @Override
    public void onError(Ad a, AdError adError) {
        // The SDK's error code and message are passed on unchanged, and the status records the
        // same code.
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
        // Impressions come from the SDK's impression-logging callback.
        listener.onAdImpression(ad);
    }

    /**
     * Showing is not reported. For interstitials, only the dismissal is reported, as completed.
     */
    @Override
    public void onInterstitialDisplayed(Ad a) {
    }

    @Override
    public void onInterstitialDismissed(Ad a) {
        listener.onAdCompleted(ad, true);
    }
}
