/*
 * Delivers the compressed path and the presenter's stored request code to the view while it is
 * still attached.
 */
package com.telteto.center.app.ui.frm.avatar;

import android.text.TextUtils;

final class PicResultTask implements Runnable {
    final CropResultTask task;
    final String path;

    PicResultTask(CropResultTask task, String path) {
        this.task = task;
        this.path = path;
    }

    @Override
    public final void run() {
        if (task.presenter.mView == null) {
            return;
        }

        // A null or empty path is ignored, so nothing is reported.
        if (!TextUtils.isEmpty(path)) {
            task.presenter.mView.setPicResult(path, task.presenter.requestCode);
        }
    }
}
