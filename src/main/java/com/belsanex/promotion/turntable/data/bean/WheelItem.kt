package com.belsanex.promotion.turntable.data.bean

import com.google.gson.annotations.SerializedName

/** One symbol of a reel (slot machine): its name and the coins it pays. */
class WheelItem {
    @SerializedName("id")
    var id: String? = null

    @SerializedName("name")
    var name: String? = null

    @SerializedName("coins")
    var coins: Int = 0
}
