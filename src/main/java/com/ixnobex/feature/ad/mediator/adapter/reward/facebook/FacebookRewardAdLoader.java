/*
 * Loads a Facebook rewarded video and acts as its SDK listener, translating each SDK event into a
 * call on the adapter listener. FacebookAdStatus is asked before each load whether to skip it. It
 * is also told of each load success and of each error code.
 */
package com.ixnobex.feature.ad.mediator.adapter.reward.facebook;

import android.content.Context;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.RewardedVideoAd;
import com.facebook.ads.RewardedVideoAdListener;
import com.ixnobex.feature.ad.mediator.adapter.utils.FacebookAdStatus;
import com.ixnobex.feature.ad.mediator.publish.adapter.AdAdapter;
import com.ixnobex.feature.ad.mediator.publish.adapter.AdAdapterConfig;
import com.ixnobex.feature.ad.mediator.publish.ad.AdItem;
import com.ixnobex.feature.ad.mediator.util.AdLog;

import java.util.ArrayList;
import java.util.List;

public final class FacebookRewardAdLoader implements RewardedVideoAdListener, AdAdapter {

    private AdAdapterListener listener;
    private FacebookRewardAd ad;

    @Override
    public final void loadAd(Context context, AdAdapterConfig config, final AdAdapterListener listener) {
        if (FacebookAdStatus.shouldSkipLoad()) {
            AdLog.log("FacebookAdUtils",
                    "skipLoadFbAd -> format:Reward, id:" + config.adUnitId);
            // The skip path reports through the parameter without storing it in the field, and it
            // fails with code 9 before any SDK object is created.
            listener.onAdFailed(9, "skip load current ad");
            return;
        }

        this.listener = listener;

        RewardedVideoAd rewardedVideoAd = new RewardedVideoAd(context, config.adUnitId);
        // The listener is attached before loadAd is called so that the load events come back to
        // this object.
        rewardedVideoAd.setAdListener(this);
        ad = new FacebookRewardAd(rewardedVideoAd);
        rewardedVideoAd.loadAd();
    }

    @Override
    public void onAdLoaded(Ad ad) {
        List<AdItem> adList = new ArrayList<>();
        // Reports the stored wrapper rather than the SDK's Ad argument, so listeners always
        // receive a FacebookRewardAd.
        adList.add(this.ad);
        listener.onAdLoaded(adList);

        FacebookAdStatus.onLoadSuccess();
    }

    @Override
    public void onRewardedVideoCompleted() {
        listener.onAdCompleted(ad, true);
    }

    @Override
    public void onRewardedVideoClosed() {
        // Closing reports false while video completion reports true, so a fully watched video
        // produces both calls.
        listener.onAdCompleted(ad, false);
    }

    @Override
    public void onError(Ad ad, AdError error) {
        listener.onAdFailed(error.getErrorCode(), error.getErrorMessage());
        FacebookAdStatus.onLoadError(error.getErrorCode());
    }

    @Override
    public void onAdClicked(Ad ad) {
        listener.onAdClicked(this.ad);
    }

    @Override
    public void onLoggingImpression(Ad ad) {
        listener.onAdImpression(this.ad);
    }
}
