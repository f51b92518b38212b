package com.telteto.center.app.ui.marker

import com.ixnobex.feature.download.core.model.DownloadListener

/**
 * Download callbacks for one game (DownloadManager.addListener(gameId, listener)).
 */
interface GameDownloadListener : DownloadListener
