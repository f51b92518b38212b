package com.ixnobex.feature.download.core.model;

/**
 * Download callbacks, delivered on the main thread. Listeners override what they need.
 */
public interface DownloadListener {

    /** The task's state or progress changed. */
    default void onTaskStateChange(DownloadTask task) {
    }
}
