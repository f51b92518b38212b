package com.belsanex.pancard;

import android.app.Activity;
import android.content.Intent;

/**
 * Starts the PAN-card upload screen for a user of an app (the PAN service's app id, "mid").
 */
public class PanCardHelper {

    private Activity activity;
    private final boolean debug;

    public PanCardHelper(Activity activity, boolean debug) {
        this.activity = activity;
        this.debug = debug;
    }

    public void launchUpload(String app, String uid) {
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(activity, PanCardUploadActivity.class);
        intent.putExtra(PanCardUploadActivity.EXTRA_MID, app);
        intent.putExtra(PanCardUploadActivity.EXTRA_UID, uid);
        intent.putExtra(PanCardUploadActivity.EXTRA_DEBUG, debug);
        activity.startActivity(intent);
    }

    public void release() {
        activity = null;
    }
}
