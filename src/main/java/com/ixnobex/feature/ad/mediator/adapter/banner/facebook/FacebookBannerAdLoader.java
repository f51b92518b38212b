/*
 * Creates one Audience Network banner view per load call, or reports a failure at once when
 * FacebookAdStatus advises skipping, so the caller hears back either way. FacebookAdListener
 * reports the view's events and feeds each load result back into that status.
 */
package com.ixnobex.feature.ad.mediator.adapter.banner.facebook;

import android.content.Context;

import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.ixnobex.feature.ad.mediator.adapter.FacebookAdListener;
import com.ixnobex.feature.ad.mediator.adapter.banner.BannerAd;
import com.ixnobex.feature.ad.mediator.adapter.utils.FacebookAdStatus;
import com.ixnobex.feature.ad.mediator.publish.adapter.AdAdapter;
import com.ixnobex.feature.ad.mediator.publish.adapter.AdAdapterConfig;
import com.ixnobex.feature.ad.mediator.util.AdLog;

/**
 * Loads one Audience Network 50dp banner per call, unless FacebookAdStatus asks to skip.
 */
public final class FacebookBannerAdLoader implements AdAdapter {

    @Override
    public void loadAd(Context context, AdAdapterConfig config, final AdAdapterListener listener) {
        if (FacebookAdStatus.shouldSkipLoad()) {
            AdLog.log("FacebookAdUtils", "skipLoadFbAd -> format:Banner, id:" + config.adUnitId);
            // A skip is reported as load failure code 9 with a message, after a log line naming
            // the unit id, so the caller handles it like any other failed load.
            listener.onAdLoadFailed(9, "skip load current ad");
            return;
        }
        final AdView adView = new AdView(context, config.adUnitId, AdSize.BANNER_HEIGHT_50);
        BannerAd banner = new BannerAd(adView, "facebook", null, adView::destroy);
        adView.setAdListener(new FacebookAdListener(listener, banner));
        adView.loadAd();
    }
}
