package com.telteto.center.app.ui.listener;

import com.ixnobex.feature.download.core.model.DownloadListener;

/** Download callbacks with nothing to override by default (DownloadManager.getInstance().addListener). */
public abstract class AppStateAdapter implements DownloadListener {
}
