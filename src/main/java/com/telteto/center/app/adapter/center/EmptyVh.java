/*
 * ViewHolder that only wraps its item view, looking up no children and exposing nothing to bind.
 */
package com.telteto.center.app.adapter.center;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

final class EmptyVh extends RecyclerView.ViewHolder {
    EmptyVh(@NonNull View itemView) {
        super(itemView);
    }
}
