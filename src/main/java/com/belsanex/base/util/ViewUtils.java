package com.belsanex.base.util;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;

/** Press feedback for buttons drawn as plain views: dimmed while pressed. */
public final class ViewUtils {

    private static final float PRESSED_ALPHA = 0.6f;

    private ViewUtils() {
    }

    @SuppressLint("ClickableViewAccessibility")
    public static void enableClickFeedback(View view) {
        if (view == null) return;
        view.setOnTouchListener((v, event) -> {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    v.setAlpha(PRESSED_ALPHA);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    v.setAlpha(1f);
                    break;
                default:
                    break;
            }
            // The touch goes on to the click listener.
            return false;
        });
    }
}
