package com.belsanex.base.widget.countdown;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import java.util.Locale;

/**
 * A text view counting down to zero as HH:MM:SS. Every start form (start, startCountdown, setTime,
 * setRemainingTime) takes the remaining time in milliseconds and (re)starts the count. Each tick,
 * every {@link #getInterval() interval} ms, updates the text and the tick listener; at zero the end
 * listener is told once. The count pauses while the view is off the window and catches up when it
 * comes back.
 */
public class CountdownView extends AppCompatTextView {

    public interface OnCountdownEndListener {
        /**
         * Called when the count reaches zero; by default it calls {@link #onEnd()}.
         */
        default void onCountdownEnd() {
            onEnd();
        }

        default void onEnd() {
        }
    }

    public interface OnCountdownTickListener {
        void onTick(long remainingTime);
    }

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private final Runnable mTick = this::tick;

    private long mInterval = 1000L;

    /**
     * SystemClock.elapsedRealtime() at which the count reaches zero; 0 when not counting.
     */
    private long mEndTime;

    private OnCountdownEndListener mEndListener;

    private OnCountdownTickListener mTickListener;

    public CountdownView(Context context) {
        super(context);
    }

    public CountdownView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CountdownView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public long getInterval() {
        return mInterval;
    }

    public void setInterval(long interval) {
        mInterval = interval;
    }

    public void setOnCountdownEndListener(OnCountdownEndListener listener) {
        mEndListener = listener;
    }

    public void setTickListener(OnCountdownTickListener listener) {
        mTickListener = listener;
    }

    public void start(long remainingMillis) {
        mHandler.removeCallbacks(mTick);
        mEndTime = SystemClock.elapsedRealtime() + Math.max(0L, remainingMillis);
        tick();
    }

    public void startCountdown(long remainingMillis) {
        start(remainingMillis);
    }

    public void setTime(long remainingMillis) {
        start(remainingMillis);
    }

    public void setRemainingTime(long remainingMillis) {
        start(remainingMillis);
    }

    /**
     * Stops counting; the text keeps the last value and the end listener is not told.
     */
    public void stop() {
        mHandler.removeCallbacks(mTick);
        mEndTime = 0L;
    }

    private void tick() {
        long remaining = Math.max(0L, mEndTime - SystemClock.elapsedRealtime());
        setText(format(remaining));
        if (mTickListener != null) {
            mTickListener.onTick(remaining);
        }
        if (remaining == 0L) {
            mEndTime = 0L;
            if (mEndListener != null) {
                mEndListener.onCountdownEnd();
            }
            return;
        }
        if (isAttachedToWindow()) {
            mHandler.postDelayed(mTick, Math.min(mInterval, remaining));
        }
    }

    private static String format(long millis) {
        long seconds = (millis + 999L) / 1000L;
        return String.format(Locale.US, "%02d:%02d:%02d",
                seconds / 3600L, seconds / 60L % 60L, seconds % 60L);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mEndTime != 0L) {
            mHandler.removeCallbacks(mTick);
            tick();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        mHandler.removeCallbacks(mTick);
        super.onDetachedFromWindow();
    }
}
