/*
 * Wraps the version name from AppInfoUtils in an AppEntity; an unreadable version gives an empty
 * string.
 */
package com.ixnobex.library.base.util;

import android.content.Context;

import com.ixnobex.library.base.entity.AppEntity;

/** Reads the running app's package facts. */
public final class AppUtil {
    private AppUtil() {
    }

    public static AppEntity getApkEntity(Context context) {
        return new AppEntity(AppInfoUtils.getVersionName(context));
    }
}
