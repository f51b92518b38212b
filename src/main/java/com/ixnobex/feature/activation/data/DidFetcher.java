package com.ixnobex.feature.activation.data;

import android.provider.Settings;
import android.text.TextUtils;

import com.ixnobex.feature.activation.util.ActivationContext;
import com.ixnobex.feature.activation.util.IdGenerator;

/**
 * Gets this device's own id (the Android id, or a new random one when there is none), keeps it as
 * the store's androidId ("aid") and hands it to the callback. The did request sends it.
 */
public class DidFetcher {

    public interface DidCallback {
        void onSuccess(String did);

        void onFailure();
    }

    public DidCallback callback;

    public void start() {
        ActivationStore store = ActivationStore.getInstance();
        String id = store.androidId;
        if (TextUtils.isEmpty(id)) {
            id = Settings.Secure.getString(ActivationContext.getContext().getContentResolver(),
                    Settings.Secure.ANDROID_ID);
        }
        if (TextUtils.isEmpty(id)) {
            id = IdGenerator.newDid();
        }
        store.androidId = id;
        PrefsStore.put("aid", id);
        if (callback != null) {
            callback.onSuccess(id);
        }
    }
}
