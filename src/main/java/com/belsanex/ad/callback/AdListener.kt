package com.belsanex.ad.callback

/**
 * Hears the ad facade's events for every placement id.
 */
interface AdListener {
    fun onAdLoaded(id: String)

    fun onAdShown(id: String)

    fun onAdFailed(id: String, errorMsg: String)
}
