/*
 * Wraps a Facebook rewarded video as an ad instance whose events reach the loader through the SDK
 * listener; its text fields are always empty.
 */
package com.ixnobex.feature.ad.mediator.adapter.reward.facebook;

import android.app.Activity;

import com.facebook.ads.RewardedVideoAd;
import com.ixnobex.feature.ad.mediator.publish.ad.AdInstance;

public final class FacebookRewardAd implements AdInstance {

    private RewardedVideoAd rewardedVideoAd;

    FacebookRewardAd(RewardedVideoAd rewardedVideoAd) {
        this.rewardedVideoAd = rewardedVideoAd;
    }

    @Override
    public Object getAd() {
        return rewardedVideoAd;
    }

    @Override
    public void show(Activity activity) {
        // The activity argument is not used here, and a null or unloaded ad makes show a silent
        // no-op.
        if (rewardedVideoAd != null && rewardedVideoAd.isAdLoaded()) {
            rewardedVideoAd.show();
        }
    }

    @Override
    public String getFormat() {
        return "reward";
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
