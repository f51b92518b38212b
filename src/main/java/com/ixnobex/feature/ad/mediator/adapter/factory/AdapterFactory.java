/*
 * Builds the ad adapter for a requested platform and format pair. The constructor sets up each
 * network's SDK wrapper in its own try block, so a failure in one network leaves only that
 * network's field null. createAd checks that field first and returns null for a network whose
 * setup failed. Facebook and AdMob calls give a fresh loader each time, IronSource returns the two
 * adapters owned by one shared manager, and Unity needs no setup. Any platform or format not
 * matched falls through to null, so callers must handle a null adapter.
 */
package com.ixnobex.feature.ad.mediator.adapter.factory;

import android.content.Context;
import android.text.TextUtils;

import com.belsanex.ad.cache.IronSourceAdManager;
import com.belsanex.ad.cache.interstitial.InterstitialAdapter;
import com.belsanex.ad.cache.rewarded.RewardedAdapter;
import com.belsanex.reward.unity.UnityRewardLoader;
import com.ixnobex.feature.ad.mediator.adapter.AdMobSdkInitializer;
import com.ixnobex.feature.ad.mediator.adapter.AudienceNetworkInitializer;
import com.ixnobex.feature.ad.mediator.adapter.nativead.admob.AdMobNativeAdLoader;
import com.ixnobex.feature.ad.mediator.adapter.nativead.facebook.FacebookNativeAdLoader;
import com.ixnobex.feature.ad.mediator.adapter.nativead.facebook.FacebookNativeBannerAdLoader;
import com.ixnobex.feature.ad.mediator.adapter.banner.admob.AdMobBannerAdLoader;
import com.ixnobex.feature.ad.mediator.adapter.banner.facebook.FacebookBannerAdLoader;
import com.ixnobex.feature.ad.mediator.adapter.interstitial.admob.AdMobInterstitialAdLoader;
import com.ixnobex.feature.ad.mediator.adapter.interstitial.facebook.FacebookInterstitialAdLoader;
import com.ixnobex.feature.ad.mediator.adapter.reward.admob.AdmobRewardAdLoader;
import com.ixnobex.feature.ad.mediator.adapter.reward.facebook.FacebookRewardAdLoader;
import com.ixnobex.feature.ad.mediator.publish.adapter.AdAdapter;
import com.ixnobex.feature.ad.mediator.publish.adapter.AdAdapterFactory;
import com.ixnobex.feature.base.publish.StatsReporter;

public class AdapterFactory implements AdAdapterFactory {

    private AudienceNetworkInitializer facebookAdapter;
    private AdMobSdkInitializer admobAdapter;
    private IronSourceAdManager ironSourceManager;

    public AdapterFactory(Context context) {
        // If this constructor throws, the field keeps its default null, which createAd treats as a
        // failed Facebook setup; no stats event is sent for this case.
        try {
            facebookAdapter = new AudienceNetworkInitializer(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
        admobAdapter = new AdMobSdkInitializer(context);
        } catch (Exception e) {
            e.printStackTrace();
            // Only the AdMob setup failure is reported, as an ad_factory_init event tagged with
            // platform admob and status fail.
            StatsReporter.createEvent("ad_factory_init")
                    .put("platform", "admob")
                    .put("status", "fail")
                    .report();
        }
        try {
            ironSourceManager = new IronSourceAdManager(context);
            // The interstitial and rewarded adapters are built around the manager and stored on
            // it, and createAd returns these same instances on every call rather than new ones.
            ironSourceManager.setInterstitialAdapter(new InterstitialAdapter(ironSourceManager));
            ironSourceManager.setRewardedAdapter(new RewardedAdapter(ironSourceManager));
        } catch (Exception e) {
            e.printStackTrace();
            // Cleared explicitly because the manager may already exist when an adapter setter
            // throws; null makes createAd return null for ironsource instead of handing out a
            // partly configured manager's adapters.
            ironSourceManager = null;
        }
    }
    public static int layoutRes = 2131492920;

    @Override
    public AdAdapter createAd(String platform, String format) {
        if ("facebook".equals(platform)) {
            if (facebookAdapter == null) {
                // init error
                return null;
            }
            if (format == null || TextUtils.isEmpty(format)) {
                return null;
            }
            switch (format) {
                case "native":
                    return new FacebookNativeAdLoader();
                case "native_banner":
                    return new FacebookNativeBannerAdLoader();
                case "banner":
                    return new FacebookBannerAdLoader();
                case "interstitial":
                    return new FacebookInterstitialAdLoader();
                case "reward":
                    return new FacebookRewardAdLoader();
            }
        } else if ("admob".equals(platform)) {
        if (admobAdapter == null) {
            // init error
            return null;
        }
        if (format == null || TextUtils.isEmpty(format)) {
            return null;
        }
        switch (format) {
            case "native":
            // native_banner falls through to native, so both formats get an AdMobNativeAdLoader.
            case "native_banner":
                return new AdMobNativeAdLoader();
            case "banner":
                return new AdMobBannerAdLoader();
            case "interstitial":
                return new AdMobInterstitialAdLoader();
            case "reward":
                return new AdmobRewardAdLoader();
        }
    } else if ("ironsource".equals(platform)) {
        if (ironSourceManager == null) {
            return null;
        }
        // No empty check is needed here because equals on a constant literal is false for null, so
        // a null format reaches the final return null; only interstitial and reward are served.
        if ("interstitial".equals(format)) {
            return ironSourceManager.getInterstitialAdapter();
        }
        if ("reward".equals(format)) {
            return ironSourceManager.getRewardedAdapter();
        }
    } else if ("unity".equals(platform) && "reward".equals(format)) {
        // Unity serves only the reward format, has no setup field to check, and builds a new
        // loader on each call.
        return new UnityRewardLoader(null);
    }
        return null;
    }
}
