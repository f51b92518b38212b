package com.belsanex.base.widget.guideview;

import android.view.LayoutInflater;
import android.view.View;

/**
 * A view shown on a guide's mask next to the highlighted target.
 */
public interface GuideItem {

    View getView(LayoutInflater inflater);

    /**
     * Vertical offset of the item from its anchor, in pixels.
     */
    int getOffset();

    /**
     * The same as getOffset(), under the name the mask's layout code reads.
     */
    default int getYOffset() {
        return getOffset();
    }
}
