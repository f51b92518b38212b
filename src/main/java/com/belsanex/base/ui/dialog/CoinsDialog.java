package com.belsanex.base.ui.dialog;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.belsanex.base.widget.BaseDialog;
import com.telteto.center.app.R;

/**
 * Tells the user there are not enough coins for what they tried; OK closes it.
 */
public class CoinsDialog extends BaseDialog {

    private TextView mMessageTv;

    private TextView mOkTv;

    public CoinsDialog(Activity activity) {
        super(activity);
    }

    @Override
    protected View createView() {
        View root = mDialog.getLayoutInflater().inflate(R.layout.base_coins_dialog, null);
        mMessageTv = root.findViewById(R.id.coins_dialog_message);
        mOkTv = root.findViewById(R.id.coins_dialog_ok);
        return root;
    }

    @Override
    protected void enableCancelable() {
        mDialog.setCancelable(true);
    }

    @Override
    protected int getWidth() {
        return mContext.getResources().getDimensionPixelSize(R.dimen.base_dialog_width);
    }

    /**
     * Fills in the message and makes OK close the dialog.
     */
    public void setup() {
        mMessageTv.setText(R.string.base_coins_not_enough);
        mOkTv.setOnClickListener(v -> dismissDialog());
    }
}
