package com.belsanex.base.device;

import android.content.Context;

import com.ixnobex.library.base.AppContextHolder;

/**
 * Memory cache of the device id (did) that activation stores on the device. load() reads it,
 * getDid() answers from the cache, release() drops the cache.
 */
public final class DeviceIdManager {

    /** SharedPreferences file and key the activated device id is kept under. */
    public static final String PREF_NAME = "device_id";
    public static final String KEY_DID = "did";

    private static volatile String sDid;

    private DeviceIdManager() {
    }

    public static void load() {
        Context ctx = AppContextHolder.getContext();
        if (ctx == null) return;
        sDid = ctx.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getString(KEY_DID, "");
    }

    /** The cached id; "" before load or while the device is not activated. */
    public static String getDid() {
        String did = sDid;
        return did == null ? "" : did;
    }

    public static void release() {
        sDid = null;
    }
}
