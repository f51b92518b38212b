/*
 * Starts one Audience Network native ad request per loadAd call and relays its events to an
 * AdAdapterListener. FacebookAdStatus can stop the request before it starts, and it is told about
 * each load's success or error code afterwards. On load the ad is wrapped in a FacebookNativeAd
 * stored in the SDK listener. Later impression and click events then report that wrapper, and a
 * click is also forwarded to the view it was bound to.
 */
package com.ixnobex.feature.ad.mediator.adapter.nativead.facebook;

import android.content.Context;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdListener;
import com.ixnobex.feature.ad.mediator.adapter.utils.FacebookAdStatus;
import com.ixnobex.feature.ad.mediator.publish.ad.AdItem;
import com.ixnobex.feature.ad.mediator.publish.adapter.AdAdapter;
import com.ixnobex.feature.ad.mediator.publish.adapter.AdAdapterConfig;
import com.ixnobex.feature.ad.mediator.util.AdLog;

import java.util.LinkedList;
import java.util.List;

public final class FacebookNativeAdLoader implements AdAdapter {

    @Override
    public void loadAd(Context context, AdAdapterConfig config, final AdAdapterListener listener) {
        // When FacebookAdStatus says to skip, the listener gets failure code 9 at once and no ad
        // object is created.
        if (FacebookAdStatus.shouldSkipLoad()) {
            AdLog.log("FacebookAdUtils", "skipLoadFbAd -> format:Native, id:" + config.adUnitId);
            listener.onAdLoadFailed(9, "skip load current ad");
            return;
        }
        final NativeAd nativeAd = new NativeAd(context, config.adUnitId);
        nativeAd.setAdListener(new NativeAdListener() {
            // Null until onAdLoaded runs with a listener present; impression or click events
            // before that report null.
            FacebookNativeAd loadedAd = null;
            @Override
            public void onError(Ad ad, AdError adError) {
                if (listener != null) {
                    listener.onAdLoadFailed(adError.getErrorCode(), adError.getErrorMessage());
                }
                // Status is updated after the listener is told, and also when no listener exists.
                FacebookAdStatus.onLoadError(adError.getErrorCode());
            }

            @Override
            public void onAdLoaded(Ad ad) {
                if (listener != null) {
                    // The SDK's Ad is cast back to NativeAd and delivered in a single-item list.
                    loadedAd = new FacebookNativeAd((NativeAd) ad, listener);
                    List<AdItem> ads = new LinkedList<>();
                    ads.add(loadedAd);
                    listener.onAdLoaded(ads);
                }
                // Success is recorded whether or not a listener was present.
                FacebookAdStatus.onLoadSuccess();
            }

            @Override
            public void onAdClicked(Ad ad) {
                if (listener != null) {
                    listener.onAdClicked(loadedAd);
                }
                // Forwards SDK-detected clicks to the NativeAdView the wrapper was last bound to.
                if (loadedAd != null && loadedAd.adView != null) {
                    loadedAd.adView.triggerClick();
                }
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                if (listener != null) {
                    listener.onAdImpression(loadedAd);
                }
            }

            @Override
            public void onMediaDownloaded(Ad ad) {
                // Only logged; the load itself is reported through onAdLoaded.
                AdLog.log("ISPAdManagerImp", "facebook-onMediaDownloaded->Native ad finished downloading all assets.");
            }
        });

        // Load the Native ad.
        nativeAd.loadAd();

    }
}
