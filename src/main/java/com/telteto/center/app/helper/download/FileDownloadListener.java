package com.telteto.center.app.helper.download;

import com.ixnobex.feature.download.core.model.DownloadListener;

/** Download callbacks of the lobby list (DownloadManager.addListener). */
public interface FileDownloadListener extends DownloadListener {
}
