package com.ixnobex.feature.ad.mediator.publish.adapter;

import android.content.Context;

import com.ixnobex.feature.ad.mediator.publish.ad.AdItem;

import java.util.List;

/**
 * One platform's loader for one ad format. The loader reports results and later ad events
 * through the listener it was given.
 */
public interface AdAdapter {

    void loadAd(Context context, AdAdapterConfig config, AdAdapterListener listener);

    interface AdAdapterListener {

        void onAdLoaded(List<AdItem> ads);

        void onAdLoadFailed(int errorCode, String errorMessage);

        /** The rewarded loaders report their load failures under this name. */
        default void onAdFailed(int errorCode, String errorMessage) {
            onAdLoadFailed(errorCode, errorMessage);
        }

        void onAdImpression(AdItem ad);

        void onAdClicked(AdItem ad);

        /** True after a finished or rewarded view, false after a close. */
        void onAdCompleted(AdItem ad, boolean complete);

        default void onCallToActionClicked(AdItem ad, boolean fromSdk) {
        }
    }
}
