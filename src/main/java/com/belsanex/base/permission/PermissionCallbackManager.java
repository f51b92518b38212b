package com.belsanex.base.permission;

import androidx.annotation.NonNull;

/**
 * Holds the one permission callback of the screen that asked last. The host activity forwards
 * its onRequestPermissionsResult here.
 */
public final class PermissionCallbackManager {

    public static final class Holder {
        private static final PermissionCallbackManager INSTANCE = new PermissionCallbackManager();

        private Holder() {
        }

        public static PermissionCallbackManager getInstance() {
            return INSTANCE;
        }
    }

    private AbstractEasyPermissionCallback callback;

    private PermissionCallbackManager() {
    }

    public synchronized void setCallback(AbstractEasyPermissionCallback cb) {
        callback = cb;
    }

    public void register(AbstractEasyPermissionCallback cb) {
        setCallback(cb);
    }

    public synchronized void removeCallback() {
        callback = null;
    }

    public void clear() {
        removeCallback();
    }

    /** Hands the result to the held callback, if any. */
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        AbstractEasyPermissionCallback cb;
        synchronized (this) {
            cb = callback;
        }
        if (cb != null) {
            cb.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
