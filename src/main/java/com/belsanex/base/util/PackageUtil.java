/*
 * Stateless helpers grouped by section: package and activity checks, connectivity, dp and
 * status-bar sizes, popups and clipboard, HTML text, and money and date formatting. Several
 * methods fall back to the app-wide context when given null, and several are alternate names that
 * forward to another method here.
 */
package com.belsanex.base.util;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.View;
import android.widget.PopupWindow;

import com.ixnobex.library.base.AppContextHolder;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Mixed app helpers: installed apps, network, sizes, HTML text, money and date text. */
public final class PackageUtil {

    private PackageUtil() {
    }

    // ---- packages and activities

    public static boolean isInstalled(Context context, String packageName) {
        if (context == null || packageName == null || packageName.isEmpty()) return false;
        try {
            // getPackageInfo throws NameNotFoundException for a package it cannot find, which
            // becomes false.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        return isInstalled(context, packageName);
    }

    public static boolean isActivityAlive(Activity activity) {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    public static boolean isNetworkAvailable(Context context) {
        // A null context falls back to the app-wide one. Any active network that reports connected
        // counts, whatever its type.
        Context ctx = context != null ? context : AppContextHolder.getContext();
        if (ctx == null) return false;
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) return false;
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    // ---- sizes and windows

    public static int dp2px(float dp, Context context) {
        // Adding 0.5 before the int cast rounds to the nearest pixel for positive values: 10 dp at
        // density 2.75 is 27.5, giving 28.
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()) + 0.5f);
    }

    public static int dpToPx(float dp, Context context) {
        return dp2px(dp, context);
    }

    /** Height of the status bar in px, from the system dimen; 0 when unknown. */
    public static int getStatusBarHeight(Context context) {
        Context ctx = context != null ? context : AppContextHolder.getContext();
        if (ctx == null) return 0;
        // getIdentifier returns 0 when the system has no such dimen, which gives 0 here.
        int id = ctx.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? ctx.getResources().getDimensionPixelSize(id) : 0;
    }

    /** Shows content in a focusable popup below anchor, yOff px lower; returns the popup. */
    public static PopupWindow showPopupWindow(View anchor, View content, int width, int height, int yOff) {
        // The last argument makes the popup focusable, so it takes key events such as back.
        PopupWindow popup = new PopupWindow(content, width, height, true);
        popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Together with the transparent background, this lets a tap outside the popup close it.
        popup.setOutsideTouchable(true);
        popup.showAsDropDown(anchor, 0, yOff);
        return popup;
    }

    public static void copyToClipboard(String text) {
        Context ctx = AppContextHolder.getContext();
        // Null text or no app context leaves the clipboard untouched.
        if (ctx == null || text == null) return;
        ClipboardManager cm = (ClipboardManager) ctx.getSystemService(Context.CLIPBOARD_SERVICE);
        if (cm != null) {
            cm.setPrimaryClip(ClipData.newPlainText("text", text));
        }
    }

    // ---- text

    public static Spanned fromHtml(String html) {
        // Null becomes empty text, giving an empty result.
        String source = html == null ? "" : html;
        // From Android N the overload that takes flags is used. Legacy mode keeps the spacing of
        // the older overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(source, Html.FROM_HTML_MODE_LEGACY);
        }
        return Html.fromHtml(source);
    }

    /** HTML resource text (links, bold, colours) as styled text. */
    public static CharSequence formatText(String html) {
        return fromHtml(html);
    }

    /** The text with its HTML markup removed. */
    public static String clean(String html) {
        return fromHtml(html).toString();
    }

    public static String safeText(String text) {
        return text == null ? "" : text;
    }

    public static boolean isValidEmail(String email) {
        // Surrounding spaces are trimmed before matching against the platform's email pattern.
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches();
    }

    // ---- money and dates

    /** A number with at most two decimals and no trailing zeros ("20.00" gives "20"); null gives "0". */
    public static String formatMoney(String amount) {
        if (amount == null || amount.trim().isEmpty()) return "0";
        try {
            // Rounds half up to two places, then drops trailing zeros: "12.345" gives 12.35 and
            // "20.00" gives 20. toPlainString keeps 20 from printing as 2E+1.
            BigDecimal value = new BigDecimal(amount.trim()).setScale(2, RoundingMode.HALF_UP).stripTrailingZeros();
            // Any value that rounds to zero, such as "0.004", answers "0".
            return value.compareTo(BigDecimal.ZERO) == 0 ? "0" : value.toPlainString();
        } catch (NumberFormatException e) {
            // Text that is not a number is returned as it was.
            return amount;
        }
    }

    public static String formatCoin(String amount) {
        return formatMoney(amount);
    }

    public static String formatCash(String amount) {
        return formatMoney(amount);
    }

    /** Record time ("yyyy-MM-dd HH:mm") from ctime in seconds or milliseconds. */
    public static String formatDate(String ctime) {
        return format(ctime, "yyyy-MM-dd HH:mm");
    }

    /** Record group (the month, "yyyy-MM") from ctime in seconds or milliseconds. */
    public static String formatCategory(String ctime) {
        return format(ctime, "yyyy-MM");
    }

    private static String format(String ctime, String pattern) {
        if (ctime == null || ctime.isEmpty()) return "";
        try {
            long t = Long.parseLong(ctime.trim());
            // Values under 10^11 are taken as seconds and scaled to milliseconds, so 1500000000
            // becomes 1500000000000. A 13-digit millisecond value passes unchanged.
            if (t < 100000000000L) t *= 1000;
            // A new formatter is made on each call, using the default locale and time zone.
            return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(t));
        } catch (NumberFormatException e) {
            // Non-numeric input is returned unchanged.
            return ctime;
        }
    }
}
