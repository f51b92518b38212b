package com.telteto.center.app.helper;

import android.content.Context;

import com.telteto.center.app.download.ApkDownloadPrompt;
import com.telteto.center.app.model.GameItem;

/** What a tap on an APK game row does: the download prompt. */
public final class ActionHelper {

    private ActionHelper() {
    }

    public static void handleApkGameClick(Context context, GameItem item) {
        ApkDownloadPrompt.show(context, item);
    }

    public static void performAction(Context context, GameItem item) {
        ApkDownloadPrompt.show(context, item);
    }
}
