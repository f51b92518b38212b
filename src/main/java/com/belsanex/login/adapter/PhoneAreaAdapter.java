/*
 * Backs a RecyclerView with a list of nations. Each row's single TextView is bound to the nation's
 * code and name, and taps go to one selection listener set after construction. The adapter keeps
 * the caller's list reference, so changes the caller makes to that list change what getItemCount
 * reports and what is bound.
 */
package com.belsanex.login.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.belsanex.login.R;
import com.belsanex.login.network.NationModel;

import java.util.ArrayList;
import java.util.List;

/**
 * The area-code list of the log-in screen: one row "code name" per nation; a tap hands the nation
 * to {@link OnPhoneAreaSelect}.
 */
public class PhoneAreaAdapter extends RecyclerView.Adapter<PhoneAreaAdapter.Holder> {

    public interface OnPhoneAreaSelect {
        void onSelect(NationModel.Nation nation);
    }

    private final LayoutInflater inflater;
    private final List<NationModel.Nation> nations;
    private OnPhoneAreaSelect onPhoneAreaSelect;

    public PhoneAreaAdapter(Context context, List<NationModel.Nation> nations) {
        this.inflater = LayoutInflater.from(context);
        // A null list becomes an empty one, so getItemCount returns 0 instead of throwing.
        this.nations = nations == null ? new ArrayList<>() : nations;
    }

    public void setOnPhoneAreaSelect(OnPhoneAreaSelect onPhoneAreaSelect) {
        this.onPhoneAreaSelect = onPhoneAreaSelect;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(inflater.inflate(R.layout.cm_login_item_phone_area, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        final NationModel.Nation nation = nations.get(position);
        // For example, a code of 86 and a name of China show as "86 China".
        holder.text.setText(String.format("%s %s", nation.code, nation.name));
        // The nation is captured at bind time but the listener is read at tap time, so a listener
        // set or replaced after binding still receives the tap; with none set, the tap does
        // nothing.
        holder.itemView.setOnClickListener(v -> {
            if (onPhoneAreaSelect != null) {
                onPhoneAreaSelect.onSelect(nation);
            }
        });
    }

    @Override
    public int getItemCount() {
        return nations.size();
    }

    static final class Holder extends RecyclerView.ViewHolder {
        final TextView text;

        Holder(View itemView) {
            super(itemView);
            // The root of the row layout must itself be a TextView, or this cast throws.
            text = (TextView) itemView;
        }
    }
}
