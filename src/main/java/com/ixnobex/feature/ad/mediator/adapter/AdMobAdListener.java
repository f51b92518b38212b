package com.ixnobex.feature.ad.mediator.adapter;

import com.google.android.gms.ads.AdListener;
import com.ixnobex.feature.ad.mediator.publish.ad.AdItem;
import com.ixnobex.feature.ad.mediator.publish.adapter.AdAdapter.AdAdapterListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The AdMob events every format reports alike for its one ad: loaded, failed, clicked. Each loader
 * adds the events that differ (impression, close).
 */
public abstract class AdMobAdListener extends AdListener {
    private final AdAdapterListener listener;
    private final AdItem ad;

    protected AdMobAdListener(AdAdapterListener listener, AdItem ad) {
        this.listener = listener;
        this.ad = ad;
    }

    @Override
    public void onAdLoaded() {
        List<AdItem> ads = new ArrayList<>();
        ads.add(ad);
        listener.onAdLoaded(ads);
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        listener.onAdLoadFailed(errorCode, "");
    }

    @Override
    public void onAdClicked() {
        listener.onAdClicked(ad);
    }
}
