// Stand-in for Facebook Audience Network's com.facebook.ads.AdListener: the events of a banner
// (AdView) and, through InterstitialAdListener and RewardedVideoAdListener, of the full-screen ads.
package com.facebook.ads;

public interface AdListener {
    void onError(Ad ad, AdError adError);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);

    void onLoggingImpression(Ad ad);
}
