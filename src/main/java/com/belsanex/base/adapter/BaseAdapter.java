package com.belsanex.base.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * A RecyclerView adapter over a list: each row's layout comes from getLayoutId(viewType), its
 * holder from getHolder, and bindHolder gets the row's item, or null for rows past the data (e.g.
 * a footer a subclass adds by counting more rows), and the row's place counted from 1 (whereAt).
 */
public abstract class BaseAdapter<VH extends RecyclerView.ViewHolder, T> extends RecyclerView.Adapter<VH> {

    protected Context mContext;

    protected List<T> mDataItems;

    public BaseAdapter(Context context, List<T> dataItems) {
        mContext = context;
        mDataItems = dataItems;
    }

    protected abstract int getLayoutId(int viewType);

    protected abstract VH getHolder(View view, int viewType);

    protected abstract void bindHolder(VH holder, T item, int position);

    @NonNull
    @Override
    public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(getLayoutId(viewType), parent, false);
        return getHolder(view, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull VH holder, int position) {
        T item = mDataItems != null && position < mDataItems.size() ? mDataItems.get(position) : null;
        bindHolder(holder, item, position + 1);
    }

    @Override
    public int getItemCount() {
        return mDataItems == null ? 0 : mDataItems.size();
    }

    /**
     * Replaces the data and redraws the list.
     */
    public void setDataList(List<T> dataItems) {
        mDataItems = dataItems;
        notifyDataSetChanged();
    }

    /**
     * Appends a page of data and redraws the list; an empty page changes nothing.
     */
    public void addData(List<T> dataItems) {
        if (dataItems == null || dataItems.isEmpty()) {
            return;
        }
        if (mDataItems == null) {
            mDataItems = new ArrayList<>();
        }
        mDataItems.addAll(dataItems);
        notifyDataSetChanged();
    }
}
