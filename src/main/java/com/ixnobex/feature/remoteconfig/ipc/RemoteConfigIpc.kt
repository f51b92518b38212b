package com.ixnobex.feature.remoteconfig.ipc

import android.content.Intent
import com.ixnobex.feature.remoteconfig.RemoteConfigManager

/**
 * Tells the app's other processes about the config: a broadcast inside the app's package, with
 * the config text for a new config.
 */
object RemoteConfigIpc {
    const val ACTION_CONFIG = "com.ixnobex.remoteconfig.CONFIG"
    const val ACTION_FAILURE = "com.ixnobex.remoteconfig.FAILURE"
    const val ACTION_READY = "com.ixnobex.remoteconfig.READY"
    const val EXTRA_CONFIG = "config"

    fun broadcastConfig(config: String) {
        send(Intent(ACTION_CONFIG).putExtra(EXTRA_CONFIG, config))
    }

    fun broadcastFailure() {
        send(Intent(ACTION_FAILURE))
    }

    fun broadcastReady() {
        send(Intent(ACTION_READY))
    }

    private fun send(intent: Intent) {
        val context = RemoteConfigManager.settings?.context ?: return
        context.sendBroadcast(intent.setPackage(context.packageName))
    }
}
