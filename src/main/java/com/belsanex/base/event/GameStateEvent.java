package com.belsanex.base.event;

import com.ixnobex.feature.download.core.model.DownloadListener;

/**
 * The app's download state, offered to other modules through ImplProvider.getImpl(GameStateEvent.class).
 */
public interface GameStateEvent {

    void register(DownloadListener l);

    void unregister(DownloadListener l);
}
