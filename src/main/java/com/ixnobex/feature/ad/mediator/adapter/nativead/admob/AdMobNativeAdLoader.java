/*
 * Requests one AdMob unified native ad per loadAd call and reports the outcome to an
 * AdAdapterListener. Each call builds a new AdMobLoadTask, whose load method configures an
 * AdLoader with the config's ad unit id, AdChoices placement and landscape media, then starts the
 * request. The loaded ad is wrapped in an AdMobNativeAd held by the task, so later impression and
 * click callbacks report that same wrapper. A click is also forwarded to whatever NativeAdView the
 * wrapper was last bound to.
 */
package com.ixnobex.feature.ad.mediator.adapter.nativead.admob;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.ixnobex.feature.ad.mediator.adapter.utils.AdChoicesUtils;
import com.ixnobex.feature.ad.mediator.publish.ad.AdItem;
import com.ixnobex.feature.ad.mediator.publish.adapter.AdAdapter;
import com.ixnobex.feature.ad.mediator.publish.adapter.AdAdapterConfig;

import java.util.LinkedList;
import java.util.List;

public final class AdMobNativeAdLoader implements AdAdapter {

    public static final class AdMobLoadTask {

        /**
         * Null until the ad loads, and it stays null if no listener was given; impression or click
         * callbacks before then report null.
         */
        AdMobNativeAd wrapper;

        public final void load(final Context context, final AdAdapterConfig config, final AdAdapterListener listener) {

            // The AdChoices corner comes from config.adChoicesPosition through AdChoicesUtils, and
            // media is requested in landscape aspect ratio.
            new AdLoader.Builder(context, config.adUnitId)
                    .forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                        @Override
                        public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                            // With no listener the ad is neither wrapped nor delivered.
                            if (listener != null) {
                                wrapper = new AdMobNativeAd(unifiedNativeAd, listener);
                                // The listener receives a single-item list holding the wrapper.
                                List<AdItem> ads = new LinkedList<>();
                                ads.add(wrapper);
                                listener.onAdLoaded(ads);
                            }
                        }
                    })
                    .withNativeAdOptions(new NativeAdOptions.Builder()
                            .setAdChoicesPlacement(AdChoicesUtils.toAdMobPlacement(config.adChoicesPosition))
                            .setMediaAspectRatio(NativeAdOptions.NATIVE_MEDIA_ASPECT_RATIO_LANDSCAPE)
                            .build())
                    .withAdListener(new AdListener() {
                        @Override
                        public void onAdImpression() {
                            if (listener != null) {
                                listener.onAdImpression(wrapper);
                            }
                        }

                        @Override
                        public void onAdClicked() {
                            if (listener != null) {
                                listener.onAdClicked(wrapper);
                            }
                            // Lets the bound view react to clicks the SDK detected itself, not
                            // only to ctaContent taps.
                            if (wrapper != null && wrapper.adView != null) {
                                wrapper.adView.triggerClick();
                            }
                        }

                        @Override
                        public void onAdFailedToLoad(int errorCode) {
                            if (listener != null) {
                                // This callback gives only a numeric code, so the message passed
                                // on is empty.
                                listener.onAdLoadFailed(errorCode, "");
                            }
                        }


                    })
                    .build()
                    .loadAd(new AdRequest.Builder().build());
        }
    }
    @Override
    public void loadAd(final Context context, final AdAdapterConfig config, final AdAdapterListener listener) {
        // A fresh task per request keeps each load's wrapper separate, so overlapping loads don't
        // overwrite each other's click target.
        new AdMobLoadTask().load(context, config, listener);
    }
}
