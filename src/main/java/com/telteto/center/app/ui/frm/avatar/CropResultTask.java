/*
 * Compresses the cropped image at the given path using the presenter's activity, then passes the
 * compressed path to PicResultTask through TaskRunner.
 */
package com.telteto.center.app.ui.frm.avatar;

import com.belsanex.base.ImageCompressor;
import com.ixnobex.library.base.util.thread.TaskRunner;

final class CropResultTask implements Runnable {
    final AvatarPresenterImpl presenter;
    final String path;

    CropResultTask(AvatarPresenterImpl presenter, String path) {
        this.presenter = presenter;
        this.path = path;
    }

    @Override
    public final void run() {
        // A missing path or a detached presenter ends the chain, and the view is never notified.
        if (path == null || presenter.mActivity == null) {
            return;
        }
        String compressedFilePath = ImageCompressor.compressImage(path, presenter.mActivity);
        TaskRunner.execute(2, new PicResultTask(this, compressedFilePath));
    }
}
