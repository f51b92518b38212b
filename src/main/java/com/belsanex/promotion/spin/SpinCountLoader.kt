package com.belsanex.promotion.spin

import com.belsanex.network.NetworkApi

/** Loads how many free spins of a slot were used today. */
class SpinCountLoader {

    /** True once the count of the last load has arrived. */
    var loaded = false
        private set

    /** [callback] gets the used count and [extra]. */
    fun load(slot: String, extra: Any?, callback: (Int, Any?) -> Unit) {
        loaded = false
        NetworkApi.request({ spinCount(slot, "88") }) { entry ->
            if (entry?.isSuccess() == true) {
                loaded = true
                callback(entry.data ?: 0, extra)
            }
        }
    }
}
