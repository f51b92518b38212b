/*
 * Static entry points that forward list-screen listeners to the DownloadManager singleton, so they
 * share its tasks and main-thread notifications.
 */
package com.telteto.center.app;

import com.telteto.center.app.download.apk.ApkDownloadListener;
import com.telteto.center.app.ui.download.TaskListener;

/**
 * The list screens' door to {@link DownloadManager}: whole-list listeners and per-game listeners.
 */
public final class GameDownloadCenter {

    private GameDownloadCenter() {
    }

    public static DownloadManager getInstance() {
        return DownloadManager.getInstance();
    }

    public static void register(ApkDownloadListener listener) {
        // Whole-list listeners are told about every task; the same listener registered twice is
        // kept once.
        DownloadManager.getInstance().register(listener);
    }

    public static void unregister(ApkDownloadListener listener) {
        DownloadManager.getInstance().unregister(listener);
    }

    public static void addTaskListener(String gameId, TaskListener listener) {
        // The listener hears only about the task with this game id; an empty id or null listener
        // is ignored.
        DownloadManager.getInstance().addGameListener(gameId, listener);
    }

    public static void removeTaskListener(String gameId, TaskListener listener) {
        DownloadManager.getInstance().removeGameListener(gameId, listener);
    }
}
