/*
 * ViewHolder that looks up a title text, an icon image and their container layout once at
 * construction, so binding code in this package can set them directly.
 */
package com.telteto.center.app.adapter.center;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.telteto.center.app.R;

final class IconTextVh extends RecyclerView.ViewHolder {
    IconTextVh(@NonNull View itemView) {
        super(itemView);
        text = itemView.findViewById(R.id.item_4_icon_text_title);
        icon = itemView.findViewById(R.id.item_4_icon_text_icon);
        container = itemView.findViewById(R.id.item_4_icon_text_main);
    }

    /**
     * These package-visible fields are set only in the constructor; each is null if the inflated
     * layout lacks the matching id.
     */
    TextView text;
    ImageView icon;
    LinearLayout container;
}
