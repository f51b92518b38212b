/*
 * Handles a tap on an APK game with checks run in a fixed order. First, an installed package is
 * launched. Next, a running download is left alone. Then a completed download whose file still
 * exists goes to the installer. Only if none of these apply does a confirm dialog appear, and its
 * sure button dismisses the dialog and starts the download. Because the installed check comes
 * first, an installed game never offers to download again.
 */
package com.telteto.center.app.download;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.belsanex.base.ui.dialog.SecondDialog;
import com.belsanex.base.util.PackageUtil;
import com.ixnobex.feature.download.core.model.DownloadTask;
import com.telteto.center.app.ApkInstallHelper;
import com.telteto.center.app.DownloadManager;
import com.telteto.center.app.R;
import com.telteto.center.app.model.GameItem;

import java.io.File;

/**
 * A tap on an APK game: an installed game opens, a downloaded one goes to the installer, one
 * downloading stays as it is, otherwise a confirm dialog starts the download.
 */
public final class ApkDownloadPrompt {

    private ApkDownloadPrompt() {
    }

    public static void show(Context context, GameItem item) {
        if (context == null || item == null) {
            return;
        }
        // If the game is installed but has no launch intent, the method returns without starting
        // anything and without showing the dialog.
        if (PackageUtil.isAppInstalled(context, item.packageName)) {
            Intent launch = context.getPackageManager().getLaunchIntentForPackage(item.packageName);
            if (launch != null) {
                context.startActivity(launch);
            }
            return;
        }
        DownloadTask task = DownloadManager.getInstance().getTask(item.gameId);
        if (task != null && task.isRunning()) {
            return;
        }
        // If the task is marked completed but its file is gone, the code falls through to the
        // dialog, so the user can download again.
        if (task != null && task.state == DownloadTask.STATE_COMPLETED && new File(task.filePath).exists()) {
            ApkInstallHelper.install(context, task);
            return;
        }
        SecondDialog dialog = new SecondDialog(context);
        // A missing name is passed as an empty string into the title format, so the title never
        // contains the text "null".
        dialog.mTitleTv.setText(context.getString(R.string.apk_prompt_title, TextUtils.isEmpty(item.name) ? "" : item.name));
        dialog.mSureTv.setText(R.string.apk_btn_install);
        dialog.mCancelTv.setText(R.string.apk_prompt_cancel);
        dialog.mSureClickCallback = () -> {
            dialog.dismissDialog();
            DownloadManager.getInstance().download(item);
        };
        dialog.showDialog();
    }
}
