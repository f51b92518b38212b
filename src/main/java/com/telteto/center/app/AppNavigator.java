/*
 * Opens the download list screen and reports where it was opened from.
 */
package com.telteto.center.app;

import android.app.Activity;
import android.content.Intent;

import com.telteto.center.app.ui.download.DownloadListActivity;

/** Screens opened from more than one place. */
public final class AppNavigator {

    private AppNavigator() {
    }

    public static void launchDownloadManager(Activity activity, String from) {
        // A null activity does nothing, and nothing is reported.
        if (activity == null) {
            return;
        }
        // The caller's from value is reported as the tab before the screen starts.
        ApkInstallHelper.reportTab(from);
        activity.startActivity(new Intent(activity, DownloadListActivity.class));
    }
}
