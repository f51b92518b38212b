package com.ixnobex.library.base.util.thread;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The app's task runner: background work on a shared thread pool, ordered background work on one
 * thread, and UI work (now or delayed) on the main thread.
 * Types for {@link #execute(int, Runnable)} / {@link #post(int, Runnable)}: 1 = background,
 * 2 = main thread.
 */
public final class TaskRunner {
    private static final int TYPE_UI = 2;

    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static ExecutorService sPool;
    private static ExecutorService sOrdered;

    private TaskRunner() {
    }

    /** Creates the worker threads now instead of at the first task. */
    public static void start() {
        pool();
        ordered();
    }

    /** Runs the task on the background pool (type 1) or on the main thread (type 2). */
    public static void execute(int type, Runnable task) {
        if (type == TYPE_UI) {
            executeUI(task);
        } else {
            execute(task);
        }
    }

    public static void post(int type, Runnable task) {
        execute(type, task);
    }

    /** Runs the task on the background pool. */
    public static void execute(Runnable task) {
        pool().execute(task);
    }

    /** Runs the task on the background pool, in a thread named {@code name} while it runs (if not empty). */
    public static void executeWithName(final String name, final Runnable task) {
        if (TextUtils.isEmpty(name)) {
            execute(task);
            return;
        }
        execute(new Runnable() {
            @Override
            public void run() {
                Thread thread = Thread.currentThread();
                String old = thread.getName();
                thread.setName(name);
                try {
                    task.run();
                } finally {
                    thread.setName(old);
                }
            }
        });
    }

    /** Runs tasks one after another, in the order given, on one background thread. */
    public static void executeOrdered(Runnable task) {
        ordered().execute(task);
    }

    /** Posts the task to the main thread. */
    public static void executeUI(Runnable task) {
        MAIN.post(task);
    }

    /** Runs the task on the main thread after {@code delayMillis}. */
    public static void postDelayed(Runnable task, long delayMillis) {
        MAIN.postDelayed(task, delayMillis);
    }

    public static void runDelayed(Runnable task, long delayMillis) {
        postDelayed(task, delayMillis);
    }

    /** Drops a main-thread task that has not run yet. */
    public static void removeCallbacks(Runnable task) {
        MAIN.removeCallbacks(task);
    }

    public static void cancel(Runnable task) {
        removeCallbacks(task);
    }

    private static synchronized ExecutorService pool() {
        if (sPool == null) {
            sPool = Executors.newCachedThreadPool(factory("TaskRunner-"));
        }
        return sPool;
    }

    private static synchronized ExecutorService ordered() {
        if (sOrdered == null) {
            sOrdered = Executors.newSingleThreadExecutor(factory("TaskRunner-ordered-"));
        }
        return sOrdered;
    }

    private static ThreadFactory factory(final String prefix) {
        final AtomicInteger count = new AtomicInteger();
        return new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, prefix + count.incrementAndGet());
                t.setDaemon(true);
                return t;
            }
        };
    }
}
