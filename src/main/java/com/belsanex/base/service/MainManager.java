package com.belsanex.base.service;

import android.app.Activity;

/**
 * The host app's main-screen service, looked up through the service registry
 * (ImplProvider.getImpl(MainManager.class), ISPService/ServiceManager.getService). The app
 * (com.telteto.center.app) implements it and registers the implementation with that registry.
 */
public interface MainManager {

    /** The activity on top of the app's task, or null when none is shown. */
    Activity getTopActivity();

    /** Opens url in the in-app browser. */
    void openUrl(String url);

    /** Opens the privacy policy page (RunTime.WEB_POLICY) from activity. */
    void openPolicy(Activity activity);

    /** The signed-in user's id, or null. */
    String getUid();

    /** The client user id of this install, or null. */
    String getCuid();

    /** IronSource app key. */
    String getAppKey();

    String getFacebookAppId();

    String getGoogleClientId();

    default Activity currentActivity() {
        return getTopActivity();
    }

    default Activity getCurrentActivity() {
        return getTopActivity();
    }

    /** Older name of {@link #getCuid()}. */
    default String getMainGameChannel() {
        return getCuid();
    }

    /** Older name of {@link #getUid()}. */
    default String getSubGameChannel() {
        return getUid();
    }
}
