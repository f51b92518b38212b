package com.belsanex.base.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.telteto.center.app.R;

/**
 * The footer row of a paged list (layout no_more_module_list_item): a spinner with "Loading…"
 * while more pages may follow, otherwise "No more".
 */
public class NoMoreVH extends RecyclerView.ViewHolder {

    private final View mProgress;

    private final TextView mText;

    public NoMoreVH(View itemView) {
        super(itemView);
        mProgress = itemView.findViewById(R.id.no_more_progress);
        mText = itemView.findViewById(R.id.no_more_text);
    }

    public void setLoadingState(boolean hasMore) {
        mProgress.setVisibility(hasMore ? View.VISIBLE : View.GONE);
        mText.setText(hasMore ? R.string.base_list_loading : R.string.base_list_no_more);
    }
}
