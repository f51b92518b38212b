package com.ixnobex.feature.ad.mediator.adapter.banner.admob;

import android.content.Context;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.ixnobex.feature.ad.mediator.publish.NativeAdView;
import com.ixnobex.feature.ad.mediator.publish.ad.AdItem;
import com.ixnobex.feature.ad.mediator.publish.ad.NativeAdWrapper;
import com.ixnobex.feature.ad.mediator.publish.adapter.AdAdapter;
import com.ixnobex.feature.ad.mediator.publish.adapter.AdAdapterConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads one AdMob 320x50 banner per call.
 */
public final class AdMobBannerAdLoader implements AdAdapter {

    @Override
    public void loadAd(Context context, AdAdapterConfig config, final AdAdapterListener listener) {
        final AdView adView = new AdView(context);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(config.adUnitId);
        final BannerAd banner = new BannerAd(adView);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                List<AdItem> ads = new ArrayList<>();
                ads.add(banner);
                listener.onAdLoaded(ads);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                listener.onAdLoadFailed(errorCode, "");
            }

            @Override
            public void onAdImpression() {
                listener.onAdImpression(banner);
            }

            @Override
            public void onAdClicked() {
                listener.onAdClicked(banner);
            }
        });
        adView.loadAd(new AdRequest.Builder().build());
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
            return "";
        }

        @Override
        public String getAdSubtitle() {
            return null;
        }

        @Override
        public String getPlatform() {
            return "admob";
        }

        @Override
        public String getFormat() {
            return "banner";
        }

        @Override
        public String getSource() {
            return "";
        }
    }
}
