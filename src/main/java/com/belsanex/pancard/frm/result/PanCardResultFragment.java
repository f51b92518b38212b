/*
 * Shows an upload outcome with a success or failure layout, chosen from the RESULT argument and
 * treated as failure when it is missing. getFrm, setResultType and setErrCode write the arguments
 * before the view is created. On the failure layout, the CODE argument picks the retry label, the
 * texts and what retry does. On success, the host PanCardUploadActivity is told to finish on back,
 * and confirm finishes it. On failure, retry finishes the activity, goes back, or goes back and
 * restarts the upload.
 */
package com.belsanex.pancard.frm.result;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.belsanex.base.ui.BaseFragment;
import com.belsanex.pancard.PanCardUploadActivity;
import com.belsanex.pancard.R;

public class PanCardResultFragment extends BaseFragment implements View.OnClickListener {

    private static final String RESULT = "result";
    private static final String CODE = "code";
    /**
     * These are compared against the CODE argument. 4001 and 4002 share a retry label and reason,
     * and both finish the activity on retry. 4003 has its own texts and only goes back.
     */
    private static final int PAN_CARD_UPLOAD_ACCEPT = 4002;
    private static final int PAN_CARD_UPLOAD_REVIEW = 4001;
    private static final int PAN_CARD_UPLOAD_BIND = 4003;
    /**
     * A result type that is neither SUC nor FAIL inflates the failure layout, but neither init
     * method sets up its buttons or texts.
     */
    public static final int SUC = 1;
    public static final int FAIL = 2;

    private Activity mActivity;
    private int mResultType;
    private int mErrCode;

    /**
     * Get fragment
     *
     * @param type res type
     * @return PanCardResultFragment
     */
    public static PanCardResultFragment getFrm(int type) {
        PanCardResultFragment frm = new PanCardResultFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(RESULT, type);
        frm.setArguments(bundle);
        return frm;
    }

    /**
     * Set result type
     *
     * @param type res type
     */
    public void setResultType(int type) {
        // The existing arguments are reused, so a type set here keeps an error code set earlier,
        // in either call order. setErrCode works the same way.
        Bundle bundle = getArguments();
        if (bundle == null) {
            bundle = new Bundle();
        }
        bundle.putInt(RESULT, type);
        setArguments(bundle);
    }

    /**
     * Set error code
     *
     * @param errCode err code
     */
    public void setErrCode(int errCode) {
        Bundle bundle = getArguments();
        if (bundle == null) {
            bundle = new Bundle();
        }
        bundle.putInt(CODE, errCode);
        setArguments(bundle);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mActivity = getActivity();
        Bundle bundle = getArguments();
        if (bundle == null) {
            return;
        }
        // A missing RESULT is read as FAIL, so only an explicit SUC changes the back behaviour.
        // The cast needs the host to be a PanCardUploadActivity.
        int type = bundle.getInt(RESULT, FAIL);
        if (type == SUC) {
            if (mActivity != null) {
                ((PanCardUploadActivity)mActivity).setOnBackFinish();
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // With no arguments there is no view, so onViewCreated is not called and no button is
        // wired.
        Bundle bundle = getArguments();
        if (bundle == null) {
            return null;
        }
        mResultType = bundle.getInt(RESULT, FAIL);
        // With no code set, -1 matches none of the known codes. The failure view then falls to the
        // default texts, and retry calls retryUpload.
        mErrCode = bundle.getInt(CODE, -1);
        if (mResultType == SUC) {
            return inflater.inflate(2131493140, container, false);
        }
        return inflater.inflate(2131493139, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Both calls run, but each returns early unless mResultType matches it. Only one of them
        // touches the inflated layout.
        initSucView(view);
        initFailView(view);
    }

    private void initSucView(@NonNull View rootView) {
        if (mResultType != SUC) {
            return;
        }
        TextView btnConfirm = rootView.findViewById(R.id.btn_pan_card_result_suc_confirm);
        btnConfirm.setOnClickListener(this);
    }

    private void initFailView(@NonNull View rootView) {
        if (mResultType != FAIL) {
            return;
        }
        TextView btnRetry = rootView.findViewById(R.id.btn_pan_card_result_fail_retry);
        TextView appName = rootView.findViewById(R.id.text_pan_card_result_fail_name);
        TextView errReason = rootView.findViewById(R.id.text_pan_card_result_fail_reason);
        btnRetry.setOnClickListener(this);
        // For example, 4001 shows the retry label 2131689863 with the name text 2131689866. Any
        // unknown code uses 2131689862 with 2131689864.
        if (mErrCode == PAN_CARD_UPLOAD_REVIEW) {
            btnRetry.setText(2131689863);
            appName.setText(2131689866);
            errReason.setText(2131689867);
        } else if (mErrCode == PAN_CARD_UPLOAD_ACCEPT) {
            btnRetry.setText(2131689863);
            appName.setText(2131689865);
            errReason.setText(2131689867);
        } else if (mErrCode == PAN_CARD_UPLOAD_BIND) {
            btnRetry.setText(2131689862);
            appName.setText(2131689842);
            errReason.setText(2131689843);
        } else {
            btnRetry.setText(2131689862);
            appName.setText(2131689864);
            errReason.setText(2131689867);
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_pan_card_result_suc_confirm) { //if succ
            finishAct();
        } else if (view.getId() == R.id.btn_pan_card_result_fail_retry) { //if fail
            // The error code chosen at setup also decides the retry action, so labels and actions
            // stay paired by code.
            if (mErrCode == PAN_CARD_UPLOAD_REVIEW) {
                finishAct();
            } else if (mErrCode == PAN_CARD_UPLOAD_ACCEPT) {
                finishAct();
            } else if (mErrCode == PAN_CARD_UPLOAD_BIND) {
                if (mActivity != null) {
                    mActivity.onBackPressed();
                }
            } else {
                hideFrmToRetry();
            }
        }
    }

    private void finishAct() {
        if (mActivity != null) {
            mActivity.finish();
        }
    }

    /**
     * The back press dismisses this fragment first, then the upload restarts on the host. A host
     * that is not PanCardUploadActivity only goes back.
     */
    private void hideFrmToRetry() {
        if (mActivity != null) {
            mActivity.onBackPressed();
            if (mActivity instanceof PanCardUploadActivity) {
                ((PanCardUploadActivity) mActivity).retryUpload();
            }
        }
    }

}
