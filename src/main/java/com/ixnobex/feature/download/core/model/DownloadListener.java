package com.ixnobex.feature.download.core.model;

/**
 * Download callbacks, delivered on the main thread. Listeners override what they need: every change
 * reaches {@link #onTaskStateChange}, which by default hands it to {@link #onStateChanged} and, once
 * the file is complete, to {@link #onDownloadDone}.
 */
public interface DownloadListener {

    /** The task's state or progress changed. */
    default void onTaskStateChange(DownloadTask task) {
        onStateChanged(task);
        if (task != null && task.state == DownloadTask.STATE_COMPLETED) {
            onDownloadDone(task);
        }
    }

    default void onStateChanged(DownloadTask task) {
    }

    default void onDownloadDone(DownloadTask task) {
    }
}
