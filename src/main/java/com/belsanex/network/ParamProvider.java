/*
 * Builds the public params every request carries, in a TreeMap so the keys iterate in sorted
 * order. The locale's language is always set. The other values need the app context from
 * AppContextHolder: package name, version name and code, the Android ID, and a coarse network type
 * from networkType. Without a context the map holds only lang.
 */
package com.belsanex.network;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

import com.ixnobex.library.base.AppContextHolder;

import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * The app's public request params: the device and app facts every request carries.
 */
public class ParamProvider implements com.ixnobex.feature.network.publish.config.ParamProvider {

    @Override
    public Map<String, String> getParams() {
        Map<String, String> params = new TreeMap<>();
        Context context = AppContextHolder.getContext();
        params.put("lang", Locale.getDefault().getLanguage());
        // With no context the method returns early, so callers can get a one-entry map.
        if (context == null) {
            return params;
        }
        params.put("pkg", context.getPackageName());
        // If the package lookup throws anything, only ver and vc are left out and the rest is
        // still filled.
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            params.put("ver", String.valueOf(info.versionName));
            params.put("vc", String.valueOf(info.versionCode));
        } catch (Exception ignored) {
            // not installed as a package: no version params
        }
        String uuid = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // A null Android ID is sent as an empty value, so the uuid key is present whenever there
        // is a context.
        params.put("uuid", uuid == null ? "" : uuid);
        params.put("network_type", networkType(context));
        return params;
    }

    /**
     * Gives "none" when there is no connectivity service, no active network, or the network is not
     * connected, "wifi" for TYPE_WIFI, and "mobile" for any other connected type.
     */
    private static String networkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "none";
        }
        return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
    }
}
