/*
 * Opens the system installer on a downloaded APK and listens for package added and removed
 * broadcasts. An added package has its downloaded files deleted when the delete-APK setting is on,
 * is marked installed in DownloadManager, and then posts ApkInstallEvent. A removed package posts
 * DeleteEvent. registerReceiver must run once before any of these events can arrive.
 */
package com.telteto.center.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.belsanex.analytics.EventReporter;
import com.belsanex.base.AppAnalytics;
import com.ixnobex.feature.download.core.model.DownloadTask;
import com.ixnobex.library.base.AppContextHolder;
import com.telteto.center.app.event.ApkInstallEvent;
import com.telteto.center.app.event.DeleteEvent;

import org.greenrobot.eventbus.EventBus;

import java.io.File;

/**
 * Installs downloaded APKs and follows the system's package broadcasts: an installed package
 * posts ApkInstallEvent (and its APK is deleted when the delete-APK setting is on), a removed one
 * posts DeleteEvent.
 */
public final class ApkInstallHelper {

    /**
     * Set only by registerReceiver; non-null means the receiver is already registered with the
     * application context.
     */
    private static BroadcastReceiver sReceiver;

    private ApkInstallHelper() {
    }

    /**
     * Synchronized, with the null check, so repeated calls from any thread register a single
     * receiver.
     */
    public static synchronized void registerReceiver() {
        if (sReceiver != null) {
            return;
        }
        sReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Uri data = intent.getData();
                // Package broadcasts carry a "package:" URI, so the scheme-specific part is the
                // package name, e.g. "package:com.example.game" gives "com.example.game".
                String pkg = data == null ? null : data.getSchemeSpecificPart();
                if (TextUtils.isEmpty(pkg)) {
                    return;
                }
                if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
                    onInstalled(pkg);
                } else if (Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())
                        && !intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
                    // An update sends REMOVED with EXTRA_REPLACING set and then ADDED; the extra
                    // check keeps updates from posting a DeleteEvent.
                    EventBus.getDefault().post(new DeleteEvent(pkg));
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter.addDataScheme("package");
        // Registered without a handler, so onReceive runs on the main thread.
        AppContextHolder.getContext().registerReceiver(sReceiver, filter);
    }

    private static void onInstalled(String pkg) {
        DownloadManager manager = DownloadManager.getInstance();
        // Files are deleted for every task with this package, before DownloadManager changes their
        // state.
        if (AppAnalytics.isDeleteApkOn()) {
            for (DownloadTask task : manager.getTasks()) {
                if (pkg.equals(task.packageName) && task.filePath != null) {
                    new File(task.filePath).delete();
                }
            }
        }
        // Moves this package's completed tasks to STATE_INSTALLED before the event goes out.
        manager.onPackageInstalled(pkg);
        EventBus.getDefault().post(new ApkInstallEvent(pkg));
    }

    /** Opens the system installer on the task's APK. */
    public static void install(Context context, DownloadTask task) {
        File file = new File(task.filePath);
        // The authority must match the FileProvider declared for this app, or getUriForFile
        // throws.
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // The read grant lets the installer open the content URI; NEW_TASK is needed when context
        // is not an Activity.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Sends the tab name to EventReporter as a main-tab event.
     */
    public static void reportTab(String tab) {
        EventReporter.reportMainTab(tab);
    }
}
