/*
 * Loads a Unity rewarded placement for the mediator. Each loadAd call creates a new UnityRewardAd
 * for the configured unit id, keeps it as the current instance, and asks Unity Ads to load that
 * placement.
 */
package com.belsanex.reward.unity;

import android.content.Context;
import android.text.TextUtils;

import com.ixnobex.feature.ad.mediator.impl.AdLoader;
import com.ixnobex.feature.ad.mediator.publish.adapter.AdAdapter;
import com.ixnobex.feature.ad.mediator.publish.adapter.AdAdapterConfig;
import com.ixnobex.feature.ad.mediator.publish.adapter.UniqueAdAdapter;
import com.unity3d.ads.UnityAds;

public final class UnityRewardLoader implements UniqueAdAdapter {
    public AdLoader adLoader;
    public UnityRewardAd adInstance;

    public UnityRewardLoader(AdLoader adLoader) {
        this.adLoader = adLoader;
    }

    @Override
    public final void loadAd(Context context, AdAdapterConfig aAdAdapterConfig, AdAdapter.AdAdapterListener aAdAdapterListener) {
        // An empty unit id returns without calling the listener at all.
        if (TextUtils.isEmpty(aAdAdapterConfig.adUnitId)) {
            return;
        }
        adInstance = new UnityRewardAd(aAdAdapterConfig.adUnitId,
                aAdAdapterListener,
                adLoader);

        // Unity 广告预加载
        UnityRewardAd item = adInstance;
        UnityAds.load(item.placementId);
        // Together with the constructor's own check, an already-ready placement reports onAdLoaded
        // twice.
        if (UnityAds.isReady(item.placementId)) {
            // 广告预载成功
            item.notifyLoaded();
        }
    }
}
