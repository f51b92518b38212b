// Stand-in for Facebook Audience Network's com.facebook.ads.NativeAdBase, the common part of
// NativeAd and NativeBannerAd. A load always succeeds (reported on the main thread); registering
// views for interaction logs the impression and makes the listed views report clicks.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.List;

public abstract class NativeAdBase implements Ad {
    final Handler main = new Handler(Looper.getMainLooper());
    private NativeAdListener listener;
    private List<View> clickableViews;

    NativeAdBase(Context context, String placementId) {
    }

    public void setAdListener(NativeAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        main.post(() -> {
            if (listener != null) {
                listener.onAdLoaded(this);
                listener.onMediaDownloaded(this);
            }
        });
    }

    /** The stand-in ad has a headline and a call to action, and no body text. */
    public String getAdHeadline() {
        return "Sponsored";
    }

    public String getAdBodyText() {
        return null;
    }

    public String getAdCallToAction() {
        return "Open";
    }

    void register(List<View> views) {
        unregisterView();
        clickableViews = views;
        for (View v : views) {
            v.setOnClickListener(x -> {
                if (listener != null) listener.onAdClicked(this);
            });
        }
        main.post(() -> {
            if (listener != null) listener.onLoggingImpression(this);
        });
    }

    public void unregisterView() {
        if (clickableViews != null) {
            for (View v : clickableViews) v.setOnClickListener(null);
            clickableViews = null;
        }
    }

    public void destroy() {
        listener = null;
    }
}
