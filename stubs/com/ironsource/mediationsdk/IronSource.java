// Stand-in for IronSource's com.ironsource.mediationsdk.IronSource (the class the app's older
// imports call by its obfuscated name ab): demand-only loads and shows by instance id. The events
// go, on the main thread, to the listeners given to ab: a load always succeeds (rewarded: loaded
// e; interstitial: ready c); a show of a loaded instance reports rewarded: shown d, rewarded b,
// closed a; interstitial: shown d, closed a; a show of one not loaded reports the show failure
// (rewarded a, interstitial b; code 509, no ads to show).
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.ironsource.mediationsdk.d.c;

import java.util.HashSet;
import java.util.Set;

public final class IronSource {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final Set<String> REWARDED = new HashSet<>();
    private static final Set<String> INTERSTITIAL = new HashSet<>();

    private IronSource() {
    }

    public static void loadISDemandOnlyRewardedVideo(Activity activity, String instanceId) {
        MAIN.post(() -> {
            REWARDED.add(instanceId);
            if (ab.rewardedListener != null) ab.rewardedListener.e(instanceId);
        });
    }

    public static void showISDemandOnlyRewardedVideo(String instanceId) {
        boolean loaded = REWARDED.remove(instanceId);
        MAIN.post(() -> {
            if (ab.rewardedListener == null) return;
            if (!loaded) {
                ab.rewardedListener.a(instanceId, new c(509, "no ads to show"));
                return;
            }
            ab.rewardedListener.d(instanceId);
            ab.rewardedListener.b(instanceId);
            ab.rewardedListener.a(instanceId);
        });
    }

    public static void loadISDemandOnlyInterstitial(Activity activity, String instanceId) {
        MAIN.post(() -> {
            INTERSTITIAL.add(instanceId);
            if (ab.interstitialListener != null) ab.interstitialListener.c(instanceId);
        });
    }

    public static void showISDemandOnlyInterstitial(String instanceId) {
        boolean loaded = INTERSTITIAL.remove(instanceId);
        MAIN.post(() -> {
            if (ab.interstitialListener == null) return;
            if (!loaded) {
                ab.interstitialListener.b(instanceId, new c(509, "no ads to show"));
                return;
            }
            ab.interstitialListener.d(instanceId);
            ab.interstitialListener.a(instanceId);
        });
    }
}
