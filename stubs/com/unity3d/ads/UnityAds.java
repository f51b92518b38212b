// Stand-in for Unity Ads' com.unity3d.ads.UnityAds (SDK 3.x, as the app calls it). load() makes a
// placement ready and tells the listeners on the main thread; show() tells them the start and a
// COMPLETED finish. A shown placement stays ready, as Unity reloads it by itself.
package com.unity3d.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class UnityAds {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final Set<String> READY = new HashSet<>();
    private static final List<IUnityAdsListener> LISTENERS = new ArrayList<>();

    private UnityAds() {
    }

    public enum FinishState {
        ERROR, SKIPPED, COMPLETED
    }

    public enum UnityAdsError {
        NOT_INITIALIZED, INITIALIZE_FAILED, INVALID_ARGUMENT, VIDEO_PLAYER_ERROR,
        INIT_SANITY_CHECK_FAIL, AD_BLOCKER_DETECTED, FILE_IO_ERROR, DEVICE_ID_ERROR,
        SHOW_ERROR, INTERNAL_ERROR
    }

    /** Listeners hear every placement's events and filter by placement id themselves. */
    public static void addListener(String placementId, IUnityAdsListener listener) {
        if (!LISTENERS.contains(listener)) LISTENERS.add(listener);
    }

    public static void removeListener(IUnityAdsListener listener) {
        LISTENERS.remove(listener);
    }

    public static boolean isReady(String placementId) {
        return READY.contains(placementId);
    }

    /** An already ready placement is not announced again. */
    public static void load(String placementId) {
        if (READY.contains(placementId)) return;
        MAIN.post(() -> {
            if (!READY.add(placementId)) return;
            for (IUnityAdsListener l : new ArrayList<>(LISTENERS)) l.onUnityAdsReady(placementId);
        });
    }

    public static void show(Activity activity, String placementId) {
        MAIN.post(() -> {
            for (IUnityAdsListener l : new ArrayList<>(LISTENERS)) l.onUnityAdsStart(placementId);
            for (IUnityAdsListener l : new ArrayList<>(LISTENERS)) {
                l.onUnityAdsFinish(placementId, FinishState.COMPLETED);
            }
        });
    }
}
