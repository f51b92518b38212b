/*
 * A RecyclerView adapter over a list of LocationState rows, each shown as one TextView. The
 * selection is kept as a state name, not a position. A tap stores the new name, rebinds every row
 * so exactly the matching names are highlighted, and then calls the listener. setSelectState lets
 * the host preselect a name before any tap.
 */
package com.belsanex.pancard.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.belsanex.pancard.R;
import com.belsanex.pancard.model.LocationState;

import java.util.List;

/** The list of states; a tap selects one (shown highlighted) and tells the listener. */
public class LocationStateAdapter extends RecyclerView.Adapter<LocationStateAdapter.Holder> {

    public interface OnItemSelectedListener {
        void onItemSelected(LocationState state);
    }

    private final Context mContext;
    private final List<LocationState> mStates;
    private OnItemSelectedListener mListener;
    /**
     * Matched by name, so a null or unknown name highlights no row, and rows with equal names
     * highlight together.
     */
    private String mSelected;

    public LocationStateAdapter(Context context, List<LocationState> states) {
        mContext = context;
        mStates = states;
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        mListener = listener;
    }

    public void setSelectState(String state) {
        mSelected = state;
        // Rebinding every row clears the old highlight as well as drawing the new one.
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The item layout's root must be a TextView, because Holder takes it as one.
        return new Holder((TextView) LayoutInflater.from(mContext).inflate(R.layout.pancard_item_state, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        final LocationState state = mStates.get(position);
        holder.name.setText(state.name);
        // withdraw_main for the selected name, white for the rest.
        holder.name.setTextColor(ContextCompat.getColor(mContext,
                state.name != null && state.name.equals(mSelected) ? R.color.withdraw_main : R.color.color_ffffff));
        holder.name.setOnClickListener(v -> {
            // The highlight is updated before the listener runs, so the list already shows the
            // choice when the host reacts.
            setSelectState(state.name);
            if (mListener != null) {
                mListener.onItemSelected(state);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list shows as empty.
        return mStates == null ? 0 : mStates.size();
    }

    static final class Holder extends RecyclerView.ViewHolder {
        final TextView name;

        Holder(TextView itemView) {
            super(itemView);
            name = itemView;
        }
    }
}
