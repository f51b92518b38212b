package com.telteto.center.app.event;

/**
 * Posted on EventBus when a game's APK has been installed; the lists turn its button into "play".
 */
public class ApkInstallEvent {

    public final String packageName;

    public ApkInstallEvent(String packageName) {
        this.packageName = packageName;
    }
}
