/*
 * Loads one AdMob rewarded ad per loadAd call and reports the results to the given listener. It
 * creates the SDK ad, wraps it with a show callback in an AdmobRewardAd, and then starts the load.
 * A successful load delivers that wrapper as a one-item list. Later show events are forwarded as
 * impression and completion calls.
 */
package com.ixnobex.feature.ad.mediator.adapter.reward.admob;

import android.content.Context;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.ixnobex.feature.ad.mediator.publish.adapter.AdAdapter;
import com.ixnobex.feature.ad.mediator.publish.adapter.AdAdapterConfig;
import com.ixnobex.feature.ad.mediator.publish.ad.AdItem;

import java.util.ArrayList;
import java.util.List;

public final class AdmobRewardAdLoader implements AdAdapter {

    AdmobRewardAd ad;
    AdAdapterListener listener;

    @Override
    public final void loadAd(Context context, AdAdapterConfig config, AdAdapterListener adListener) {
        this.listener = adListener;

        RewardedAd rewardedAd = new RewardedAd(context, config.adUnitId);
        // The callbacks read the ad field when they fire, and that happens only after this
        // assignment has completed.
        ad = new AdmobRewardAd(rewardedAd, new RewardedAdCallback() {
            @Override
            public void onRewardedAdOpened() {
                listener.onAdImpression(ad);
            }

            @Override
            public void onRewardedAdClosed() {
                // Closing always reports false, even after onUserEarnedReward has reported true,
                // so the listener may receive both results for one viewing.
                listener.onAdCompleted(ad, false);
            }

            @Override
            public void onUserEarnedReward(@NonNull RewardItem reward) {
                listener.onAdCompleted(ad, true);
            }
        });
        rewardedAd.loadAd(new AdRequest.Builder().build(), new RewardedAdLoadCallback() {
            @Override
            public void onRewardedAdLoaded() {
                List<AdItem> adList = new ArrayList<>();
                adList.add(ad);
                listener.onAdLoaded(adList);
            }

            @Override
            public void onRewardedAdFailedToLoad(int errorCode) {
                // The SDK error code is passed through with a fixed message.
                listener.onAdFailed(errorCode, "Admob Rewarded failed");

            }
        });
    }
}
