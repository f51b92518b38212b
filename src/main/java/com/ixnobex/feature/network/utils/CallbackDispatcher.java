package com.ixnobex.feature.network.utils;

import android.os.Handler;
import android.os.Looper;

import com.ixnobex.feature.network.okhttp.callback.ResponseCallback;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Hands a request's result on to another callback on the thread chosen by {@code thread}:
 * {@link #THREAD_MAIN} the main thread, {@link #THREAD_BACKGROUND} a background thread, any other
 * value the thread the result arrives on.
 *
 * @param <T> the result type
 * @param <E> the type the caller gives the request object handed on with the result
 */
public class CallbackDispatcher<T, E> implements ResponseCallback<T> {

    public static final int THREAD_MAIN = 1;
    public static final int THREAD_BACKGROUND = 2;

    private static final ExecutorService BACKGROUND = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "net-callback");
        t.setDaemon(true);
        return t;
    });

    private final int thread;
    private final ResponseCallback<? super T> target;

    public CallbackDispatcher(int thread, ResponseCallback<? super T> target) {
        this.thread = thread;
        this.target = target;
    }

    @Override
    public void onResponseSuccess(final T data, final Object request, final boolean fromCache) {
        dispatch(() -> target.onResponseSuccess(data, request, fromCache));
    }

    @Override
    public void onResponseFailure(final Exception e, final Object request) {
        dispatch(() -> target.onResponseFailure(e, request));
    }

    private void dispatch(Runnable r) {
        if (thread == THREAD_MAIN) {
            new Handler(Looper.getMainLooper()).post(r);
        } else if (thread == THREAD_BACKGROUND) {
            BACKGROUND.execute(r);
        } else {
            r.run();
        }
    }
}
