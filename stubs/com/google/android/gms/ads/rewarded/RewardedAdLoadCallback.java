// Stand-in for Google Mobile Ads' com.google.android.gms.ads.rewarded.RewardedAdLoadCallback.
package com.google.android.gms.ads.rewarded;

public class RewardedAdLoadCallback {
    public void onRewardedAdLoaded() {
    }

    public void onRewardedAdFailedToLoad(int errorCode) {
    }
}
