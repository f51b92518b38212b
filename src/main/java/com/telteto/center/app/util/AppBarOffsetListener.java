package com.telteto.center.app.util;

import com.google.android.material.appbar.AppBarLayout;

/**
 * Turns the app bar's offsets into states: {@link #EXPANDED} (fully open), {@link #COLLAPSED}
 * (fully scrolled away) or {@link #SCROLLING}; {@link #onStateChanged} hears each change and
 * {@link #onScroll()} every move away from the top.
 */
public abstract class AppBarOffsetListener implements AppBarLayout.OnOffsetChangedListener {

    public static final int SCROLLING = 0;
    public static final int COLLAPSED = 1;
    public static final int EXPANDED = 2;

    private int state = -1;

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        int now;
        if (verticalOffset == 0) {
            now = EXPANDED;
        } else if (Math.abs(verticalOffset) >= appBarLayout.getTotalScrollRange()) {
            now = COLLAPSED;
        } else {
            now = SCROLLING;
        }
        if (verticalOffset != 0) {
            onScroll();
        }
        if (now != state) {
            state = now;
            onStateChanged(now);
        }
    }

    public abstract void onStateChanged(int state);

    public abstract void onScroll();
}
