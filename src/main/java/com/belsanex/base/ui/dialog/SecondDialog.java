package com.belsanex.base.ui.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.belsanex.base.widget.BaseDialog;
import com.telteto.center.app.R;

/**
 * A confirm dialog with a title and two buttons. The caller sets the texts and the sure-click
 * callback (which decides whether to close the dialog); cancel closes it.
 */
public class SecondDialog extends BaseDialog {

    public interface ClickCallback {
        void onSureClick();
    }

    public TextView mTitleTv;

    public TextView mSureTv;

    public TextView mCancelTv;

    public ClickCallback mSureClickCallback;

    public SecondDialog(Context context) {
        super(context);
    }

    @Override
    protected View createView() {
        View root = mDialog.getLayoutInflater().inflate(R.layout.base_second_dialog, null);
        mTitleTv = root.findViewById(R.id.second_dialog_title);
        mSureTv = root.findViewById(R.id.second_dialog_sure);
        mCancelTv = root.findViewById(R.id.second_dialog_cancel);
        mSureTv.setOnClickListener(v -> {
            if (mSureClickCallback != null) {
                mSureClickCallback.onSureClick();
            }
        });
        mCancelTv.setOnClickListener(v -> dismissDialog());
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
     * Sizes the window again, e.g. after the screen rotated.
     */
    public void refreshLayout() {
        prepareView();
    }
}
