package com.belsanex.base.locale;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.List;
import java.util.Locale;

/**
 * Country detection for the runtime store. The country comes from the SIM, else the mobile
 * network, else the system locale; sourceType records which one answered.
 */
public final class LocaleHelper {

    /** Language code added to codeList for detected countries. */
    public static final String DEFAULT_CODE = "en";

    public static final int SOURCE_NONE = 0;
    public static final int SOURCE_SIM = 1;
    public static final int SOURCE_NETWORK = 2;
    public static final int SOURCE_LOCALE = 3;

    private static final LocaleHelper INSTANCE = new LocaleHelper();

    public List<String> codeList;
    public String countryCode;
    public int sourceType = SOURCE_NONE;

    private LocaleHelper() {
    }

    public static LocaleHelper getInstance() {
        return INSTANCE;
    }

    /** Upper-case ISO country code, or "" when no source knows it. */
    public String detectCountryCode(Context context) {
        TelephonyManager tm = context == null ? null
                : (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
            String sim = tm.getSimCountryIso();
            if (!TextUtils.isEmpty(sim)) {
                sourceType = SOURCE_SIM;
                return sim.toUpperCase(Locale.US);
            }
            String network = tm.getNetworkCountryIso();
            if (!TextUtils.isEmpty(network)) {
                sourceType = SOURCE_NETWORK;
                return network.toUpperCase(Locale.US);
            }
        }
        String locale = Locale.getDefault().getCountry();
        if (!TextUtils.isEmpty(locale)) {
            sourceType = SOURCE_LOCALE;
            return locale.toUpperCase(Locale.US);
        }
        sourceType = SOURCE_NONE;
        return "";
    }
}
