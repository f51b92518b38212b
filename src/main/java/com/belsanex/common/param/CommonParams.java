/*
 * Builds the parameter map every request starts from: the fixed product id and app name, the
 * device id, the app's version name, the locale's country and language, and the network type. Each
 * call returns a new TreeMap, so a caller can add its own entries without touching other requests,
 * and keys iterate in alphabetical order.
 */
package com.belsanex.common.param;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.belsanex.base.device.DeviceIdManager;
import com.belsanex.base.locale.LocaleHelper;
import com.belsanex.base.util.NetworkUtil;
import com.ixnobex.library.base.AppContextHolder;

import java.util.Locale;
import java.util.TreeMap;

/** The base request parameters every app request carries (sorted, ready for signing). */
public final class CommonParams {

    /** Product id and app name of this app (the values of RunTime.MID and RunTime.ANM). */
    private static final String MID = "gamebox";
    private static final String ANM = "vgame";

    private CommonParams() {
    }

    /**
     * For example, the keys iterate as anm, appver, country, did, language, mid, network_type.
     */
    public static TreeMap<String, String> getBaseParams() {
        TreeMap<String, String> params = new TreeMap<>();
        params.put("mid", MID);
        params.put("anm", ANM);
        params.put("did", DeviceIdManager.getDid());
        params.put("appver", appVersion());
        String country = LocaleHelper.getInstance().countryCode;
        // A missing country code is stored as an empty value, not null.
        params.put("country", country == null ? "" : country);
        params.put("language", Locale.getDefault().getLanguage());
        params.put("network_type", NetworkUtil.getNetworkType());
        return params;
    }

    private static String appVersion() {
        Context ctx = AppContextHolder.getContext();
        // With no app context, a null versionName or a failed package lookup, the version is
        // empty, so getBaseParams still returns all seven keys.
        if (ctx == null) return "";
        try {
            PackageInfo info = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
            return info.versionName == null ? "" : info.versionName;
        } catch (Exception e) {
            return "";
        }
    }
}
