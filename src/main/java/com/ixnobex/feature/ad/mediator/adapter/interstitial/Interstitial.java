package com.ixnobex.feature.ad.mediator.adapter.interstitial;

import android.app.Activity;

import com.ixnobex.feature.ad.mediator.publish.ad.AdInstance;

/**
 * A loaded interstitial of either platform; showing runs the loader's show, which does nothing
 * unless the SDK ad is loaded. It carries no text.
 */
public final class Interstitial implements AdInstance {
    private final Object interstitialAd;
    private final String platform;
    private final Runnable show;

    public Interstitial(Object interstitialAd, String platform, Runnable show) {
        this.interstitialAd = interstitialAd;
        this.platform = platform;
        this.show = show;
    }

    @Override
    public Object getAd() {
        return interstitialAd;
    }

    @Override
    public void show(Activity activity) {
        show.run();
    }

    @Override
    public String getFormat() {
        return "interstitial";
    }

    @Override
    public String getPlatform() {
        return platform;
    }

    @Override
    public String getAdTitle() {
        return "";
    }

    @Override
    public String getAdBody() {
        return "";
    }

    @Override
    public String getAdCallToAction() {
        return "";
    }
}
