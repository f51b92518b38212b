// Stand-in for Google Mobile Ads' com.google.android.gms.ads.AdView, a banner view. A load always
// succeeds (reported on the main thread) and shows a plain "Test ad" label; the impression is
// reported once, when the loaded banner is attached to a window, a tap reports a click.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.TextView;

public class AdView extends FrameLayout {
    private final Handler main = new Handler(Looper.getMainLooper());
    private AdListener listener;
    private boolean loaded;
    private boolean impressed;

    public AdView(Context context) {
        super(context);
        setOnClickListener(v -> {
            if (listener != null) listener.onAdClicked();
        });
    }

    public void setAdSize(AdSize adSize) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        main.post(() -> {
            loaded = true;
            if (getChildCount() == 0) {
                TextView label = new TextView(getContext());
                label.setText("Test ad");
                addView(label);
            }
            if (listener != null) listener.onAdLoaded();
            if (isAttachedToWindow()) reportImpression();
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (loaded) main.post(this::reportImpression);
    }

    private void reportImpression() {
        if (listener != null && !impressed) listener.onAdImpression();
        impressed = true;
    }

    public void destroy() {
        listener = null;
    }
}
