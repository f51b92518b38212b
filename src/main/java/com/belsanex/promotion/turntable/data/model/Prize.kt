package com.belsanex.promotion.turntable.data.model

import com.google.gson.annotations.SerializedName

/**
 * One slot of the spin wheel, and the prize a spin won (the server picks it). [rewardType] 4 is
 * cash, any other type coins; [credits] is the amount.
 */
class Prize {
    @SerializedName("id")
    var id: String? = null

    @SerializedName("credits")
    var credits: Float? = null

    @SerializedName("reward_type")
    var rewardType: Int? = null
}

/** The spin's result as the wheel screen names it: the prize won. */
typealias TurntableResult = Prize
