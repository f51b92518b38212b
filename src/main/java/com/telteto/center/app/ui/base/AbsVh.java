package com.telteto.center.app.ui.base;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A row holder that lets go of what it holds (listeners, context) in {@link #clear()}.
 */
public abstract class AbsVh extends RecyclerView.ViewHolder {

    public AbsVh(@NonNull View itemView) {
        super(itemView);
    }

    public abstract void clear();
}
