/*
 * Resolves the theme's selectableItemBackground and sets it as the view's foreground; a null view
 * or an unresolved attribute is left as it is.
 */
package com.belsanex.base.util;

import android.util.TypedValue;
import android.view.View;

/** Gives a view the theme's ripple (selectableItemBackground) as its foreground. */
public final class ViewUtil {

    private ViewUtil() {
    }

    public static void applyRipple(View view) {
        if (view == null) return;
        TypedValue value = new TypedValue();
        if (!view.getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, value, true)) {
            return;
        }
        view.setForeground(view.getContext().getDrawable(value.resourceId));
        // Clickable so the view takes a pressed state and the ripple shows.
        view.setClickable(true);
    }
}
