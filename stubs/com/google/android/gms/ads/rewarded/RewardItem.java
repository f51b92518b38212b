// Stand-in for Google Mobile Ads' com.google.android.gms.ads.rewarded.RewardItem: the reward
// handed to RewardedAdCallback.onUserEarnedReward (the app reads none of its fields).
package com.google.android.gms.ads.rewarded;

public interface RewardItem {
}
