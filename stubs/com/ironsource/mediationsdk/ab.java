// Stand-in for IronSource's SDK entry point as the app imports it under its obfuscated name
// com.ironsource.mediationsdk.ab (the IronSource class): a(h) sets the demand-only rewarded-video
// listener, a(g) the demand-only interstitial listener, a(Activity, appKey, units...) starts the
// SDK for those ad units; nested enum ab.a is the ad-unit type. Loads and shows go through the
// IronSource stand-in, which reports to the listeners kept here.
package com.ironsource.mediationsdk;

import android.app.Activity;

import com.ironsource.mediationsdk.g.g;
import com.ironsource.mediationsdk.g.h;

public final class ab {
    static h rewardedListener;
    static g interstitialListener;
    static String appKey;

    private ab() {
    }

    public enum a {
        REWARDED_VIDEO, INTERSTITIAL
    }

    public static void a(h listener) {
        rewardedListener = listener;
    }

    public static void a(g listener) {
        interstitialListener = listener;
    }

    public static void a(Activity activity, String key, a... adUnits) {
        appKey = key;
    }
}
