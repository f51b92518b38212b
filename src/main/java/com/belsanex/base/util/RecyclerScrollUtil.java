/*
 * Subclasses supply onLoadMore. onScrolled records whether the latest movement went down, and a
 * stop after downward movement at the end of a linear list calls it.
 */
package com.belsanex.base.util;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/** Load-more trigger: calls onLoadMore when a downward scroll stops at the last item. */
public abstract class RecyclerScrollUtil extends RecyclerView.OnScrollListener {

    private boolean scrolledDown;

    public RecyclerScrollUtil() {
    }

    public abstract void onLoadMore();

    @Override
    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
        scrolledDown = dy > 0;
    }

    @Override
    public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
        if (newState != RecyclerView.SCROLL_STATE_IDLE || !scrolledDown) return;
        RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
        if (!(lm instanceof LinearLayoutManager)) return;
        int last = ((LinearLayoutManager) lm).findLastVisibleItemPosition();
        // With 20 items, a last visible position of 19 meets 19 >= 19 and triggers. An empty list
        // reports -1, which the first check rejects.
        if (last >= 0 && last >= lm.getItemCount() - 1) {
            onLoadMore();
        }
    }
}
