package com.belsanex.base.permission;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.ixnobex.library.base.AppContextHolder;

/**
 * After a permission was denied for good, request() opens this app's page in the system
 * settings, where the user can grant it.
 */
public final class PermissionRequester {

    private static final PermissionRequester INSTANCE = new PermissionRequester();

    private PermissionRequester() {
    }

    public static PermissionRequester getInstance() {
        return INSTANCE;
    }

    public void request() {
        Context ctx = AppContextHolder.getContext();
        if (ctx == null) return;
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", ctx.getPackageName(), null));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ctx.startActivity(intent);
    }
}
