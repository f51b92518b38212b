package com.ixnobex.feature.remoteconfig.settings

import android.content.Context
import com.ixnobex.feature.remoteconfig.api.SignatureSource

/**
 * What RemoteConfigManager.init needs: the context (for the cache files), the config URL, the
 * signature source (null: every fetch is a full one) and the tag the requests carry.
 */
class RemoteConfigSettings @JvmOverloads constructor(
    val context: Context,
    val url: String,
    val signatureSource: SignatureSource? = null,
    val tag: Any? = null
)
