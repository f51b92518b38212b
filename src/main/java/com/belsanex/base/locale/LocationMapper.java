package com.belsanex.base.locale;

import android.text.TextUtils;

import java.util.Locale;

/**
 * Country to service location. A location is named by its country code; RunTime turns CN into
 * US and an empty answer into IN.
 */
public final class LocationMapper {

    private LocationMapper() {
    }

    public static String getLocation(String country) {
        if (TextUtils.isEmpty(country)) return "";
        return country.trim().toUpperCase(Locale.US);
    }
}
