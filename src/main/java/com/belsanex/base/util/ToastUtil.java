package com.belsanex.base.util;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.widget.Toast;

import com.ixnobex.library.base.AppContextHolder;

/**
 * Short toasts. A null context falls back to the application context; calls made off the main
 * thread are posted to it.
 */
public final class ToastUtil {

    private ToastUtil() {
    }

    public static void show(Context context, int resId) {
        Context ctx = context != null ? context : AppContextHolder.getContext();
        if (ctx == null) return;
        show(ctx, ctx.getString(resId));
    }

    public static void show(Context context, String text) {
        final Context ctx = context != null ? context.getApplicationContext() : AppContextHolder.getContext();
        if (ctx == null || text == null) return;
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(ctx, text, Toast.LENGTH_SHORT).show();
        } else {
            ThreadUtil.post(() -> Toast.makeText(ctx, text, Toast.LENGTH_SHORT).show());
        }
    }

    public static void showToast(Context context, int resId) {
        show(context, resId);
    }

    /** Shows nothing when the activity is gone or finishing; safe to call from any thread. */
    public static void showSafe(Activity activity, int resId) {
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) return;
        show(activity, resId);
    }

    /** The "press back again to exit" hint of the main screen. */
    public static void showExitTip(Activity activity) {
        show(activity, com.telteto.center.app.R.string.toast_exit_tip);
    }
}
