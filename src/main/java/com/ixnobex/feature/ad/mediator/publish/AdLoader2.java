package com.ixnobex.feature.ad.mediator.publish;

import com.ixnobex.feature.ad.mediator.publish.ad.AdItem;

public interface AdLoader2 {

    boolean hasAd();

    boolean shouldLoad();

    void loadAd();

    /** Takes the next ad out of the loader's pool; null when it holds none. */
    AdItem getAd();

    void setListener(AdLoadListener serviceAdListener);

    interface AdLoadListener {

        void onAdOpened();

        void onAdClosed();

        void onAdFailed(int errorCode, String errorMessage);

        /**
         * In the adapters, true follows a finished or rewarded view and false follows a close.
         */
        void onAdCompleted(AdItem adItem, boolean complete);
    }
}
