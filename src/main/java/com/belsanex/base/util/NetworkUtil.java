/*
 * Reports the current connection as a short label. getNetworkType reads the active network from
 * ConnectivityManager and answers wifi directly; for a mobile connection it maps the radio subtype
 * to a generation. The context comes from a static field set by the constructor, with the app-wide
 * context as fallback, so constructing one instance early is enough for later static calls.
 */
package com.belsanex.base.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.ixnobex.library.base.AppContextHolder;

/**
 * Network type text for the runtime key "network_type". Constructing it records the context
 * the static reads use.
 */
public final class NetworkUtil {

    private static Context sContext;

    public NetworkUtil(Context context) {
        if (context != null) {
            // The application context is kept when it is available, so the static field does not
            // hold on to an Activity.
            sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
    }

    /** "wifi", "2g", "3g", "4g", "5g", "mobile", or "none" when offline. */
    public static String getNetworkType() {
        Context ctx = sContext != null ? sContext : AppContextHolder.getContext();
        if (ctx == null) return "none";
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) return "none";
        if (info.getType() == ConnectivityManager.TYPE_WIFI) return "wifi";
        // Any other connected type also reports "mobile".
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) return "mobile";
        // Subtypes not listed here, including unknown ones, fall to the default "mobile". For
        // example, LTE gives "4g" and HSPA gives "3g".
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return "2g";
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return "3g";
            case TelephonyManager.NETWORK_TYPE_LTE:
                return "4g";
            case TelephonyManager.NETWORK_TYPE_NR:
                return "5g";
            default:
                return "mobile";
        }
    }
}
