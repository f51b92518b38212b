// Stand-in for Facebook Audience Network's com.facebook.ads.AdView, a banner view. A load always
// succeeds (reported on the main thread) and shows a plain "Test ad" label; the impression is
// logged once, when the loaded banner is attached to a window.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.TextView;

public class AdView extends FrameLayout implements Ad {
    private final Handler main = new Handler(Looper.getMainLooper());
    private AdListener listener;
    private boolean loaded;
    private boolean impressed;

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        setOnClickListener(v -> {
            if (listener != null) listener.onAdClicked(this);
        });
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        main.post(() -> {
            loaded = true;
            if (getChildCount() == 0) {
                TextView label = new TextView(getContext());
                label.setText("Test ad");
                addView(label);
            }
            if (listener != null) listener.onAdLoaded(this);
            if (isAttachedToWindow()) logImpression();
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (loaded) main.post(this::logImpression);
    }

    private void logImpression() {
        if (listener != null && !impressed) listener.onLoggingImpression(this);
        impressed = true;
    }

    public void destroy() {
        listener = null;
    }
}
