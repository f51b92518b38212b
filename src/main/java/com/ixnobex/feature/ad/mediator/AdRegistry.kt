package com.ixnobex.feature.ad.mediator

import com.ixnobex.feature.ad.mediator.publish.AdConfig

/**
 * Holds the config the mediator was set up with.
 */
object AdRegistry {
    private var config: AdConfig? = null

    fun register(config: AdConfig?) {
        this.config = config
    }
}
