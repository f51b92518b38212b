package com.ixnobex.feature.download.core.model;

/**
 * One APK download: the game it belongs to (taskId and sourceId are the game id), where it comes
 * from, where it goes and how far it got.
 */
public class DownloadTask {

    public static final int STATE_WAITING = 0;
    public static final int STATE_DOWNLOADING = 1;
    public static final int STATE_COMPLETED = 2;
    public static final int STATE_FAILED = 3;
    public static final int STATE_INSTALLED = 4;

    public String taskId;
    public String sourceId;
    public String packageName;
    public String name;
    public String url;
    public String filePath;
    public volatile int state = STATE_WAITING;
    public volatile long soFar;
    public volatile long total;

    /** Percent done, 0..100; 0 while the size is unknown. */
    public int getProgress() {
        return total <= 0 ? 0 : (int) (soFar * 100 / total);
    }

    /** This task as it is now; listeners get such copies, one per change, in order. */
    public DownloadTask copy() {
        DownloadTask t = new DownloadTask();
        t.taskId = taskId;
        t.sourceId = sourceId;
        t.packageName = packageName;
        t.name = name;
        t.url = url;
        t.filePath = filePath;
        t.state = state;
        t.soFar = soFar;
        t.total = total;
        return t;
    }

    public boolean isRunning() {
        return state == STATE_WAITING || state == STATE_DOWNLOADING;
    }
}
