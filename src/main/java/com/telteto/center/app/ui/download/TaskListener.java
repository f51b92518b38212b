package com.telteto.center.app.ui.download;

import com.ixnobex.feature.download.core.model.DownloadListener;

/** Download callbacks for one game (GameDownloadCenter.addTaskListener). */
public interface TaskListener extends DownloadListener {
}
