/*
 * Wraps a loaded AdMob rewarded ad as an ad instance. It holds the callback the loader supplied,
 * so showing the ad routes open, close and reward events back to that loader. Its text fields are
 * always empty strings.
 */
package com.ixnobex.feature.ad.mediator.adapter.reward.admob;

import android.app.Activity;

import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.ixnobex.feature.ad.mediator.publish.ad.AdInstance;

public final class AdmobRewardAd implements AdInstance {

    private RewardedAd rewardedAd;
    private RewardedAdCallback callback;

    AdmobRewardAd(RewardedAd rewardedAd, RewardedAdCallback callback) {
        this.rewardedAd = rewardedAd;
        this.callback = callback;
    }

    @Override
    public Object getAd() {
        return rewardedAd;
    }

    @Override
    public void show(Activity activity) {
        // If the ad has not finished loading, show does nothing and no callback fires, so the
        // caller gets no signal.
        if (rewardedAd.isLoaded()) {
            rewardedAd.show(activity, callback);
        }
    }

    @Override
    public String getFormat() {
        return "reward";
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
