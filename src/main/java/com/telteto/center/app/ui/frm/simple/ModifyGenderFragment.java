package com.telteto.center.app.ui.frm.simple;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.belsanex.base.ui.BaseFragment;
import com.telteto.center.app.R;
import com.telteto.center.app.ui.profile.ProfileContract;

/**
 * Bottom panel for choosing the gender ("M" or "F"). The choice goes to the host's
 * ProfileContract.View as the user's own; then, like cancel or a tap outside, the panel closes
 * through the host's back handling.
 */
public class ModifyGenderFragment extends BaseFragment implements View.OnClickListener {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frm_modify_gender, container, false);
        view.setOnClickListener(this);
        view.findViewById(R.id.gender_male).setOnClickListener(this);
        view.findViewById(R.id.gender_female).setOnClickListener(this);
        view.findViewById(R.id.gender_cancel).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        if (getActivity() == null) {
            return;
        }
        if (v.getId() == R.id.gender_male || v.getId() == R.id.gender_female) {
            ((ProfileContract.View) getActivity()).setGender(v.getId() == R.id.gender_male ? "M" : "F", true);
        }
        getActivity().onBackPressed();
    }
}
