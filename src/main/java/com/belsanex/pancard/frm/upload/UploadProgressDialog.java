package com.belsanex.pancard.frm.upload;

import android.app.Activity;
import android.view.View;

import com.belsanex.base.widget.BaseDialog;
import com.belsanex.pancard.R;

/** Shown while the PAN card is uploaded; it can't be cancelled. */
public class UploadProgressDialog extends BaseDialog {

    public UploadProgressDialog(Activity activity) {
        super(activity);
    }

    @Override
    protected View createView() {
        return mDialog.getLayoutInflater().inflate(R.layout.pancard_dialog_upload_progress, null);
    }
}
