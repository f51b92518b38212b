/*
 * Turns EasyPermissions results for one request code into two runnables. The host's result enters
 * through onRequestPermissionsResult, which first notes whether any permission was refused. It
 * then lets EasyPermissions call the granted and denied callbacks below, and the note keeps
 * onGranted from running on a partial grant.
 */
package com.belsanex.base.permission;

import android.content.pm.PackageManager;

import androidx.annotation.NonNull;

import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * EasyPermissions callbacks for one request code: runs onGranted when the permissions of that
 * request are granted and onDenied when any is denied. Results of other request codes are ignored.
 */
public class AbstractEasyPermissionCallback implements EasyPermissions.PermissionCallbacks {

    private final int requestCode;
    private final Runnable onGranted;
    private final Runnable onDenied;
    /**
     * True only while a result is being dispatched and at least one permission in it was refused.
     */
    private boolean anyDenied;

    public AbstractEasyPermissionCallback(int requestCode, Runnable onGranted, Runnable onDenied) {
        this.requestCode = requestCode;
        this.onGranted = onGranted;
        this.onDenied = onDenied;
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        // With grantResults {GRANTED, DENIED}, this call still comes for the granted one, but
        // anyDenied holds back onGranted, and onDenied runs instead.
        if (requestCode == this.requestCode && onGranted != null && !anyDenied) {
            onGranted.run();
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        if (requestCode == this.requestCode && onDenied != null) {
            onDenied.run();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        anyDenied = false;
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                anyDenied = true;
            }
        }
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
        // Cleared so a later direct call of onPermissionsGranted is not blocked by this result.
        anyDenied = false;
    }
}
