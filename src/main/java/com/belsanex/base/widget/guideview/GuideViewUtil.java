package com.belsanex.base.widget.guideview;

import android.graphics.Rect;
import android.view.View;

public final class GuideViewUtil {

    private GuideViewUtil() {
    }

    /**
     * The view's rectangle in window coordinates, moved by (-parentX, -parentY) so it is relative
     * to a parent placed at that window position.
     */
    public static Rect getViewAbsRect(View view, int parentX, int parentY) {
        int[] location = new int[2];
        view.getLocationInWindow(location);
        Rect rect = new Rect(location[0], location[1],
                location[0] + view.getMeasuredWidth(), location[1] + view.getMeasuredHeight());
        rect.offset(-parentX, -parentY);
        return rect;
    }
}
