package com.telteto.center.app.download.apk;

import android.content.Context;
import android.text.TextUtils;
import android.widget.TextView;

import com.belsanex.base.util.PackageUtil;
import com.ixnobex.feature.download.core.model.DownloadTask;
import com.telteto.center.app.DownloadManager;
import com.telteto.center.app.R;
import com.telteto.center.app.model.GameItem;

/**
 * Tells APK games (they name an Android package; their gameUrl is the APK file) from H5 games, and
 * writes an APK game's button text: install, the download percent, or play once installed.
 */
public final class ApkChecker {

    private ApkChecker() {
    }

    public static boolean isApkGame(GameItem item) {
        return item != null && !TextUtils.isEmpty(item.packageName);
    }

    public static boolean isApk(GameItem item) {
        return isApkGame(item);
    }

    public static void showApkState(Context context, GameItem item, TextView button) {
        if (item == null || button == null) {
            return;
        }
        showTaskState(context, DownloadManager.getInstance().getTask(item.gameId), item, button);
    }

    public static void setPlayButtonState(Context context, GameItem item, TextView button) {
        showApkState(context, item, button);
    }

    /** Shows the state of task on the button of item; a task of another game changes nothing. */
    public static void showTaskState(Context context, DownloadTask task, GameItem item, TextView button) {
        if (item == null || button == null) {
            return;
        }
        if (task != null && !TextUtils.equals(task.taskId, item.gameId)) {
            return;
        }
        Context ctx = context != null ? context : button.getContext();
        if (PackageUtil.isAppInstalled(ctx, item.packageName)
                || (task != null && task.state == DownloadTask.STATE_INSTALLED)) {
            button.setText(R.string.apk_btn_play);
        } else if (task != null && task.isRunning()) {
            button.setText(ctx.getString(R.string.apk_btn_progress, task.getProgress()));
        } else {
            button.setText(R.string.apk_btn_install);
        }
    }

    public static void updatePlayButtonState(Context context, DownloadTask task, GameItem item, TextView button) {
        showTaskState(context, task, item, button);
    }
}
