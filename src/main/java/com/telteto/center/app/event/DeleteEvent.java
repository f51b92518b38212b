package com.telteto.center.app.event;

/**
 * Posted on EventBus when a game's downloaded APK has been deleted; the lists turn its button back
 * into "install".
 */
public class DeleteEvent {

    public final String packageName;

    public DeleteEvent(String packageName) {
        this.packageName = packageName;
    }
}
