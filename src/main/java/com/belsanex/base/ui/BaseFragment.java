package com.belsanex.base.ui;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

/**
 * Base of the app's fragments. A fragment with @Subscribe methods is registered with EventBus
 * while it exists. Its presenter (getPresenter) is resumed with it and ended when it is destroyed,
 * unless the fragment ended it itself.
 */
public abstract class BaseFragment extends Fragment {

    /**
     * The status bar height last added by moveStatusBarHeight.
     */
    protected int mStatusBarHeight;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Subscribers.register(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        BasePresenter2 presenter = getPresenter();
        if (presenter != null) {
            presenter.onResume();
        }
    }

    @Override
    public void onDestroy() {
        Subscribers.unregister(this);
        Subscribers.endPresenter(getPresenter());
        super.onDestroy();
    }

    /**
     * The fragment's presenter; fragments with one override this.
     */
    public BasePresenter2 getPresenter() {
        return null;
    }

    /**
     * Lets the host hand a back press to the fragment. Returns true when the fragment consumed it;
     * by default it does not.
     */
    public boolean onBackPressed() {
        return false;
    }

    /**
     * For screens drawn under a transparent status bar: the view grows by the status bar height
     * (when it has a fixed height) and its content moves down by the same amount.
     */
    public void moveStatusBarHeight(View view) {
        if (view == null) {
            return;
        }
        mStatusBarHeight = ViewHelper.getStatusBarHeight(view.getContext());
        ViewHelper.addTopInset(view, mStatusBarHeight);
    }
}
