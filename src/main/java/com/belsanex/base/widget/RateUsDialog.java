package com.belsanex.base.widget;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.telteto.center.app.R;

/**
 * Asks the user to rate the app. "Rate" opens the app's store page (the Play Store app, or the
 * store web page when the app is missing); "Later" just closes the dialog.
 */
public class RateUsDialog extends BaseDialog {

    private final Activity mActivity;

    public RateUsDialog(Activity activity) {
        super(activity);
        mActivity = activity;
    }

    @Override
    protected View createView() {
        View root = mDialog.getLayoutInflater().inflate(R.layout.base_rate_us_dialog, null);
        root.findViewById(R.id.rate_us_rate).setOnClickListener(v -> {
            openStorePage();
            dismissDialog();
        });
        root.findViewById(R.id.rate_us_later).setOnClickListener(v -> dismissDialog());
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

    private void openStorePage() {
        String pkg = mActivity.getPackageName();
        try {
            mActivity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + pkg)));
        } catch (ActivityNotFoundException e) {
            mActivity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + pkg)));
        }
    }
}
