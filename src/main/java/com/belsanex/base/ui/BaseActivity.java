package com.belsanex.base.ui;

import android.os.Bundle;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the app's activities. An activity with @Subscribe methods is registered with EventBus
 * while it exists. Its presenter (getPresenter) is resumed with it and ended when it is destroyed,
 * unless the activity ended it itself.
 */
public class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Subscribers.register(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        BasePresenter2 presenter = getPresenter();
        if (presenter != null) {
            presenter.onResume();
        }
    }

    @Override
    protected void onDestroy() {
        Subscribers.unregister(this);
        Subscribers.endPresenter(getPresenter());
        super.onDestroy();
    }

    /**
     * The screen's presenter; screens with one override this.
     */
    public BasePresenter2 getPresenter() {
        return null;
    }

    /**
     * Hides the status bar for this window.
     */
    public void setFullScreen() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
}
