/*
 * Keeps one download task per game id, fetches each game's URL with the shared OkHttp client and
 * streams the body into <id>.apk in the download dir. Each task moves through waiting,
 * downloading, then completed or failed, and to installed when ApkInstallHelper reports its
 * package. Every change goes through notifyChange, which posts a copy of the task to the main
 * thread for the global listeners and then for that game's listeners. Tasks live only in memory;
 * release() drops listeners but keeps tasks.
 */
package com.telteto.center.app;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.belsanex.base.event.GameStateEvent;
import com.belsanex.base.util.Logger;
import com.ixnobex.feature.download.core.model.DownloadListener;
import com.ixnobex.feature.download.core.model.DownloadTask;
import com.ixnobex.feature.network.okhttp.HttpClientFactory;
import com.ixnobex.library.base.AppContextHolder;
import com.telteto.center.app.helper.download.FileDownloadListener;
import com.telteto.center.app.model.GameItem;
import com.telteto.center.app.ui.listener.AppStateAdapter;
import com.telteto.center.app.ui.marker.GameDownloadListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Downloads APK games (one task per game id) into the app's download dir and tells listeners about
 * every state and progress change, on the main thread: global listeners get every task, per-game
 * listeners only their game's.
 */
public final class DownloadManager implements GameStateEvent {

    private static final DownloadManager sInstance = new DownloadManager();

    /**
     * Copy-on-write, so notifyChange can iterate on the main thread while other threads add or
     * remove listeners.
     */
    private final List<DownloadListener> mListeners = new CopyOnWriteArrayList<>();
    /**
     * Keyed by game id, which is also the task id notifyChange looks up.
     */
    private final Map<String, List<DownloadListener>> mGameListeners = new ConcurrentHashMap<>();
    /**
     * Keyed by game id; a new download of the same game replaces the earlier entry.
     */
    private final Map<String, DownloadTask> mTasks = new ConcurrentHashMap<>();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    private DownloadManager() {
    }

    public static DownloadManager getInstance() {
        return sInstance;
    }

    /**
     * The static overloads forward to register, unregister, addGameListener and removeGameListener
     * on the singleton.
     */
    public static void addListener(FileDownloadListener listener) {
        sInstance.register(listener);
    }

    public static void removeListener(FileDownloadListener listener) {
        sInstance.unregister(listener);
    }

    public static void addListener(String gameId, GameDownloadListener listener) {
        sInstance.addGameListener(gameId, listener);
    }

    public static void removeListener(String gameId, GameDownloadListener listener) {
        sInstance.removeGameListener(gameId, listener);
    }

    public void addListener(AppStateAdapter listener) {
        register(listener);
    }

    public void removeListener(AppStateAdapter listener) {
        unregister(listener);
    }

    /** The screens that registered are gone with the main screen; their listeners are dropped. */
    public static void release() {
        // Tasks in mTasks stay, so screens that register again see the same tasks.
        sInstance.mListeners.clear();
        sInstance.mGameListeners.clear();
    }

    @Override
    public void register(DownloadListener l) {
        // Null listeners are ignored and a listener already present is not added twice, so it is
        // never called twice per change.
        if (l != null && !mListeners.contains(l)) {
            mListeners.add(l);
        }
    }

    @Override
    public void unregister(DownloadListener l) {
        mListeners.remove(l);
    }

    void addGameListener(String gameId, DownloadListener l) {
        if (TextUtils.isEmpty(gameId) || l == null) {
            return;
        }
        // A game's list is made on its first listener and kept even after it empties.
        List<DownloadListener> list = mGameListeners.get(gameId);
        if (list == null) {
            list = new CopyOnWriteArrayList<>();
            mGameListeners.put(gameId, list);
        }
        if (!list.contains(l)) {
            list.add(l);
        }
    }

    void removeGameListener(String gameId, DownloadListener l) {
        if (TextUtils.isEmpty(gameId)) {
            return;
        }
        List<DownloadListener> list = mGameListeners.get(gameId);
        if (list != null) {
            list.remove(l);
        }
    }

    /** The game's task, or null when it was never downloaded in this run. */
    public DownloadTask getTask(String gameId) {
        return TextUtils.isEmpty(gameId) ? null : mTasks.get(gameId);
    }

    public List<DownloadTask> getTasks() {
        // A new list, so callers can iterate while tasks are added; the tasks in it are the live
        // objects.
        return new ArrayList<>(mTasks.values());
    }

    /**
     * Starts downloading the game's APK (its gameUrl). A task already running is returned as it is.
     */
    public DownloadTask download(GameItem item) {
        if (item == null || TextUtils.isEmpty(item.gameId) || TextUtils.isEmpty(item.gameUrl)) {
            return null;
        }
        // Only a task that reports isRunning is reused; a completed, failed or installed one is
        // replaced by a fresh task with soFar and total back at zero.
        DownloadTask running = mTasks.get(item.gameId);
        if (running != null && running.isRunning()) {
            return running;
        }
        final DownloadTask task = new DownloadTask();
        task.taskId = item.gameId;
        task.sourceId = item.gameId;
        task.packageName = item.packageName;
        task.name = item.name;
        task.url = item.gameUrl;
        // For game id "42" the file is <download dir>/42.apk, so a new download of the game
        // overwrites the old file.
        task.filePath = new File(getDownloadDir(), item.gameId + ".apk").getAbsolutePath();
        task.state = DownloadTask.STATE_WAITING;
        mTasks.put(task.taskId, task);
        // Listeners see STATE_WAITING before the request is even queued.
        notifyChange(task);

        Request request = new Request.Builder().url(task.url).build();
        // enqueue runs the callbacks on OkHttp's threads, so save and the state changes below
        // happen off the main thread.
        HttpClientFactory.getClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Logger.error(e);
                task.state = DownloadTask.STATE_FAILED;
                notifyChange(task);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    save(task, response);
                    // Set only after save returns, so a stream or HTTP error never ends as
                    // completed.
                    task.state = DownloadTask.STATE_COMPLETED;
                } catch (IOException e) {
                    Logger.error(e);
                    task.state = DownloadTask.STATE_FAILED;
                } finally {
                    // Closes the response whether save succeeded or threw.
                    response.close();
                }
                // One final notification carries either COMPLETED or FAILED.
                notifyChange(task);
            }
        });
        return task;
    }

    private void save(DownloadTask task, Response response) throws IOException {
        ResponseBody body = response.body();
        // A non-2xx status or a missing body becomes an IOException, which onResponse turns into
        // STATE_FAILED.
        if (!response.isSuccessful() || body == null) {
            throw new IOException("download failed: HTTP " + response.code() + " " + task.url);
        }
        // contentLength is -1 when the server sends no length.
        task.total = body.contentLength();
        task.state = DownloadTask.STATE_DOWNLOADING;
        notifyChange(task);
        File file = new File(task.filePath);
        // Starts at -1 so the first chunk always notifies.
        int lastPercent = -1;
        try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
                task.soFar += n;
                // Notifies only when getProgress differs from the last value sent, instead of once
                // per 8 KB chunk.
                int percent = task.getProgress();
                if (percent != lastPercent) {
                    lastPercent = percent;
                    notifyChange(task);
                }
            }
        }
        // With an unknown length, total becomes the bytes received, e.g. -1 and 5,000,000 bytes
        // read gives total 5,000,000.
        if (task.total <= 0) {
            task.total = task.soFar;
        }
    }

    /** The package of a downloaded game was installed (ApkInstallHelper's receiver). */
    void onPackageInstalled(String packageName) {
        // Only completed tasks for this package move to installed; waiting, downloading or failed
        // tasks keep their state.
        for (DownloadTask task : mTasks.values()) {
            if (TextUtils.equals(packageName, task.packageName) && task.state == DownloadTask.STATE_COMPLETED) {
                task.state = DownloadTask.STATE_INSTALLED;
                notifyChange(task);
            }
        }
    }

    private void notifyChange(DownloadTask live) {
        // The copy is made now, on the caller's thread, so each listener sees the state of this
        // change even if the live task has moved on by the time the post runs.
        final DownloadTask task = live.copy();
        mMainHandler.post(() -> {
            for (DownloadListener l : mListeners) {
                l.onTaskStateChange(task);
            }
            // Game listeners are looked up by the task id, which download sets to the game id.
            List<DownloadListener> list = mGameListeners.get(task.taskId);
            if (list != null) {
                for (DownloadListener l : list) {
                    l.onTaskStateChange(task);
                }
            }
        });
    }

    static File getDownloadDir() {
        Context context = AppContextHolder.getContext();
        // getExternalFilesDir gives null when external storage is not available; the fallback is a
        // "download" folder in internal storage.
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        if (dir == null) {
            dir = new File(context.getFilesDir(), "download");
        }
        // Makes the directory on first use so FileOutputStream in save can create the APK file.
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }
}
