package com.belsanex.base.device;

import android.text.TextUtils;

/** Facts about this device. */
public final class DeviceInfo {

    private DeviceInfo() {
    }

    /** The activated device id, loaded from storage when not cached yet. */
    public static String getDeviceId() {
        if (TextUtils.isEmpty(DeviceIdManager.getDid())) {
            DeviceIdManager.load();
        }
        return DeviceIdManager.getDid();
    }
}
