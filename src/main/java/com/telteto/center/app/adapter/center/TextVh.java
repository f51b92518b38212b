/*
 * ViewHolder that caches one title TextView, found once at construction so binding code can set
 * its text directly.
 */
package com.telteto.center.app.adapter.center;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.telteto.center.app.R;

final class TextVh extends RecyclerView.ViewHolder {
    TextVh(@NonNull View itemView) {
        super(itemView);
        text = itemView.findViewById(R.id.item_4_tag_title);
    }

    /**
     * Set in the constructor; null if the layout has no item_4_tag_title view.
     */
    TextView text;
}
