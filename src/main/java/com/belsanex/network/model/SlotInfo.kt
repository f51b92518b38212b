package com.belsanex.network.model

import com.belsanex.promotion.turntable.data.bean.WheelItem
import com.google.gson.annotations.SerializedName

/**
 * The slot machine: its symbols, the free pulls left and the coins a paid pull costs; after a
 * pull also the symbol it stopped on and the coins won.
 */
class SlotInfo {
    @SerializedName("items")
    var items: List<WheelItem>? = null

    @SerializedName("count")
    var count: Int = 0

    @SerializedName("fee")
    var fee: Int = 0

    @SerializedName("index")
    var index: Int = -1

    @SerializedName("coins")
    var coins: Int = 0
}
