// Stand-in for Google Mobile Ads' com.google.android.gms.ads.formats.UnifiedNativeAdView: a
// FrameLayout that keeps the asset views it is given. setNativeAd reports the impression (on the
// main thread) and makes those views report clicks to the ad's AdListener.
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class UnifiedNativeAdView extends FrameLayout {
    private final List<View> assetViews = new ArrayList<>();

    public UnifiedNativeAdView(Context context) {
        super(context);
    }

    public void setMediaView(MediaView v) {
        assetViews.add(v);
    }

    public void setHeadlineView(View v) {
        assetViews.add(v);
    }

    public void setBodyView(View v) {
        assetViews.add(v);
    }

    public void setCallToActionView(View v) {
        assetViews.add(v);
    }

    public void setIconView(View v) {
        assetViews.add(v);
    }

    public void setPriceView(View v) {
        assetViews.add(v);
    }

    public void setStarRatingView(View v) {
        assetViews.add(v);
    }

    public void setStoreView(View v) {
        assetViews.add(v);
    }

    public void setAdvertiserView(View v) {
        assetViews.add(v);
    }

    public void setNativeAd(UnifiedNativeAd ad) {
        for (View v : assetViews) {
            v.setOnClickListener(x -> {
                if (ad.adListener != null) ad.adListener.onAdClicked();
            });
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            if (ad.adListener != null) ad.adListener.onAdImpression();
        });
    }
}
