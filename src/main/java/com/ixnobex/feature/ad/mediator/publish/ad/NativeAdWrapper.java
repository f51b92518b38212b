package com.ixnobex.feature.ad.mediator.publish.ad;

import android.content.Context;

import com.ixnobex.feature.ad.mediator.publish.NativeAdView;

/**
 * An ad drawn inside the app's own view: native ads and banners.
 */
public interface NativeAdWrapper extends AdItem {

    void bindView(Context context, NativeAdView adView);

    void destroy();

    Object getNativeAd();

    String getAdTag();

    String getAdSubtitle();

    String getSource();
}
