package com.belsanex.login.base;

import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.belsanex.base.ui.BaseActivity;
import com.belsanex.base.ui.ViewHelper;

import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Base of the screens drawn under a transparent status bar that host overlay fragments. Like
 * BaseActivity it registers screens with @Subscribe methods (for example the ones that close on
 * TokenInvalidEvent) with EventBus. It takes EasyPermissions results; a screen that asks for
 * permissions forwards onRequestPermissionsResult to EasyPermissions and overrides the callbacks
 * it needs.
 */
public class BaseSaveInfoActivity extends BaseActivity implements EasyPermissions.PermissionCallbacks {

    /**
     * The status bar height last added by processStatusBarHeight.
     */
    protected int mStatusBarHeight;

    /**
     * Lays the content out under a transparent status bar.
     */
    public void setUiStatusBar() {
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        window.setStatusBarColor(Color.TRANSPARENT);
    }

    /**
     * For the top view of a screen under the transparent status bar: the view grows by the status
     * bar height (when it has a fixed height) and its content moves down by the same amount.
     */
    public void processStatusBarHeight(View view) {
        if (view == null) {
            return;
        }
        mStatusBarHeight = ViewHelper.getStatusBarHeight(this);
        ViewHelper.addTopInset(view, mStatusBarHeight);
    }

    /**
     * The same as processStatusBarHeight.
     */
    public void moveStatusBarHeight(View view) {
        processStatusBarHeight(view);
    }

    /**
     * Shows the fragment in the container at once, replacing what the container held.
     */
    public void replaceFragmentNow(Fragment fragment, int containerId) {
        if (fragment == null) {
            return;
        }
        getSupportFragmentManager().beginTransaction()
                .replace(containerId, fragment)
                .commitNowAllowingStateLoss();
    }

    /**
     * Removes the fragment at once.
     */
    public void removeFragment(Fragment fragment) {
        if (fragment == null) {
            return;
        }
        getSupportFragmentManager().beginTransaction()
                .remove(fragment)
                .commitNowAllowingStateLoss();
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
    }
}
