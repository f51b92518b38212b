package com.belsanex.promotion.spin

import com.belsanex.network.NetworkApi
import com.belsanex.promotion.turntable.data.model.Prize
import com.google.gson.annotations.SerializedName

/**
 * The spin wheel's config from the server: the wheel's prizes in slot order (45 degrees each),
 * the coins of a paid spin, the free-spin slot and its daily count.
 */
class SpinConfig {

    class Data {
        @SerializedName("quick_coins")
        var quickCoins: Int = 0

        @SerializedName("ad_slot")
        var adSlot: String? = null

        @SerializedName("max_count")
        var maxCount: Int = 0

        @SerializedName("prizes")
        var prizes: List<Prize>? = null
    }

    var loaded = false
        private set
    var quickCoins = 0
        private set
    var adSlot = ""
        private set
    var maxCount = 0
        private set
    var prizes: List<Prize>? = null
        private set

    /** [done] runs once the config has arrived. */
    fun load(done: () -> Unit) {
        NetworkApi.request({ spinConfig("88") }) { entry ->
            val data = entry?.data
            if (entry?.isSuccess() == true && data != null) {
                quickCoins = data.quickCoins
                adSlot = data.adSlot ?: ""
                maxCount = data.maxCount
                prizes = data.prizes
                loaded = true
                done()
            }
        }
    }
}
