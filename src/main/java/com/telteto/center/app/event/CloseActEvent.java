package com.telteto.center.app.event;

/** Posted on EventBus: the browser screen finishes. */
public class CloseActEvent {
}
