/*
 * Gson model of one card. Fields missing from the JSON stay null, and status stays 0.
 */
package com.belsanex.network.model

import com.google.gson.annotations.SerializedName

/** One lucky card; status 0 = not opened yet. */
class LuckyCardItem {
    @SerializedName("id")
    var id: String? = null

    @SerializedName("status")
    var status: Int = 0

    @SerializedName("reward_type")
    var rewardType: String? = null

    @SerializedName("reward_quota")
    var rewardQuota: String? = null
}
