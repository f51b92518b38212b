package com.ixnobex.feature.remoteconfig.api

/**
 * The signature of the config the client holds: while it equals the one saved after the last
 * successful update the fetch asks only for changed sections.
 */
interface SignatureSource {
    val signature: String
}
