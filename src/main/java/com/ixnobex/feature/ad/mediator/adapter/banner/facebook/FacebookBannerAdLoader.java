package com.ixnobex.feature.ad.mediator.adapter.banner.facebook;

import android.content.Context;
import android.view.ViewGroup;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.ixnobex.feature.ad.mediator.adapter.utils.FacebookAdStatus;
import com.ixnobex.feature.ad.mediator.publish.NativeAdView;
import com.ixnobex.feature.ad.mediator.publish.ad.AdItem;
import com.ixnobex.feature.ad.mediator.publish.ad.NativeAdWrapper;
import com.ixnobex.feature.ad.mediator.publish.adapter.AdAdapter;
import com.ixnobex.feature.ad.mediator.publish.adapter.AdAdapterConfig;
import com.ixnobex.feature.ad.mediator.util.AdLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads one Audience Network 50dp banner per call, unless FacebookAdStatus asks to skip.
 */
public final class FacebookBannerAdLoader implements AdAdapter {

    @Override
    public void loadAd(Context context, AdAdapterConfig config, final AdAdapterListener listener) {
        if (FacebookAdStatus.shouldSkipLoad()) {
            AdLog.log("FacebookAdUtils", "skipLoadFbAd -> format:Banner, id:" + config.adUnitId);
            listener.onAdLoadFailed(9, "skip load current ad");
            return;
        }
        final AdView adView = new AdView(context, config.adUnitId, AdSize.BANNER_HEIGHT_50);
        final BannerAd banner = new BannerAd(adView);
        adView.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                listener.onAdLoadFailed(adError.getErrorCode(), adError.getErrorMessage());
                FacebookAdStatus.onLoadError(adError.getErrorCode());
            }

            @Override
            public void onAdLoaded(Ad ad) {
                List<AdItem> ads = new ArrayList<>();
                ads.add(banner);
                listener.onAdLoaded(ads);
                FacebookAdStatus.onLoadSuccess();
            }

            @Override
            public void onAdClicked(Ad ad) {
                listener.onAdClicked(banner);
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                listener.onAdImpression(banner);
            }
        });
        adView.loadAd();
    }

    /** The banner view itself is the ad; binding puts it into the host view. */
    public static final class BannerAd implements NativeAdWrapper {
        private final AdView adView;

        BannerAd(AdView adView) {
            this.adView = adView;
        }

        @Override
        public void bindView(Context context, NativeAdView host) {
            if (adView.getParent() instanceof ViewGroup) {
                ((ViewGroup) adView.getParent()).removeView(adView);
            }
            host.removeAllViews();
            host.addView(adView);
        }

        @Override
        public void destroy() {
            adView.destroy();
        }

        @Override
        public Object getNativeAd() {
            return adView;
        }

        @Override
        public String getAdTag() {
            return null;
        }

        @Override
        public String getAdSubtitle() {
            return null;
        }

        @Override
        public String getPlatform() {
            return "facebook";
        }

        @Override
        public String getFormat() {
            return "banner";
        }

        @Override
        public String getSource() {
            return null;
        }
    }
}
