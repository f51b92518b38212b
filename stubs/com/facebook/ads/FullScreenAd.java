// Shared body of the stand-ins for Facebook Audience Network's full-screen ads (InterstitialAd,
// RewardedVideoAd): a load always succeeds; show() reports the ad's own events on the main thread.
package com.facebook.ads;

import android.os.Handler;
import android.os.Looper;

abstract class FullScreenAd<L extends AdListener> implements Ad {
    private final Handler main = new Handler(Looper.getMainLooper());
    private L listener;
    private boolean loaded;

    public void setAdListener(L listener) {
        this.listener = listener;
    }

    public void loadAd() {
        main.post(() -> {
            loaded = true;
            if (listener != null) listener.onAdLoaded(this);
        });
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    /** An ad is shown once; it must be loaded again before the next show. */
    public boolean show() {
        if (!loaded) return false;
        loaded = false;
        main.post(() -> {
            if (listener != null) reportShown(listener);
        });
        return true;
    }

    abstract void reportShown(L listener);
}
