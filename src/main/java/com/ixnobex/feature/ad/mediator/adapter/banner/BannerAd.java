package com.ixnobex.feature.ad.mediator.adapter.banner;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.ixnobex.feature.ad.mediator.publish.NativeAdView;
import com.ixnobex.feature.ad.mediator.publish.ad.NativeAdWrapper;

/**
 * A loaded banner of either platform. The banner view itself is the ad; binding puts it into the
 * host view. Tag and source are the text given (AdMob's "", Audience Network's null).
 */
public final class BannerAd implements NativeAdWrapper {
    private final View adView;
    private final String platform;
    private final String text;
    private final Runnable destroy;

    public BannerAd(View adView, String platform, String text, Runnable destroy) {
        this.adView = adView;
        this.platform = platform;
        this.text = text;
        this.destroy = destroy;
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
        destroy.run();
    }

    @Override
    public Object getNativeAd() {
        return adView;
    }

    @Override
    public String getAdTag() {
        return text;
    }

    @Override
    public String getAdSubtitle() {
        return null;
    }

    @Override
    public String getPlatform() {
        return platform;
    }

    @Override
    public String getFormat() {
        return "banner";
    }

    @Override
    public String getSource() {
        return text;
    }
}
