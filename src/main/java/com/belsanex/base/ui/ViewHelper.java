package com.belsanex.base.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.belsanex.base.notch.NotchUtil;

/**
 * View helpers for screens drawn edge to edge.
 */
public final class ViewHelper {

    private ViewHelper() {
    }

    /**
     * True when the view's window has a cutout (notch), so edge-snapped views keep clear of it.
     */
    public static boolean needsInset(View view) {
        return NotchUtil.hasNotch(view);
    }

    /**
     * The system status bar height in pixels, 0 if the system does not define it.
     */
    public static int getStatusBarHeight(Context context) {
        if (context == null) {
            return 0;
        }
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /**
     * Grows a fixed-height view by {@code inset} and pads its top by the same amount.
     */
    public static void addTopInset(View view, int inset) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params != null && params.height > 0) {
            params.height += inset;
            view.setLayoutParams(params);
        }
        view.setPadding(view.getPaddingLeft(), view.getPaddingTop() + inset,
                view.getPaddingRight(), view.getPaddingBottom());
    }
}
