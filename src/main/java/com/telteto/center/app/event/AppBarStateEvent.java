package com.telteto.center.app.event;

/**
 * Posted on EventBus as a lobby list scrolls: {@code idle} is true when the list (or the app bar)
 * has come to rest, false while it is being dragged.
 */
public class AppBarStateEvent {

    public final boolean idle;

    public AppBarStateEvent(boolean idle) {
        this.idle = idle;
    }
}
