package com.telteto.center.app.download.apk;

import com.ixnobex.feature.download.core.model.DownloadListener;

/** Download callbacks of a module's full list (GameDownloadCenter.register). */
public interface ApkDownloadListener extends DownloadListener {
}
