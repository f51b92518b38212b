/*
 * Gson model of one history row. Every field is a nullable string, so even score arrives as text,
 * and any field missing from the JSON stays null.
 */
package com.belsanex.network.model

import com.google.gson.annotations.SerializedName

/** One score (coin) history entry, with the fields of a coin record. */
class ScoreRecord {
    @SerializedName("id")
    var id: String? = null

    @SerializedName("action_id")
    var actionId: String? = null

    @SerializedName("action_name")
    var actionName: String? = null

    @SerializedName("action_type")
    var actionType: String? = null

    @SerializedName("name")
    var name: String? = null

    @SerializedName("detail")
    var detail: String? = null

    @SerializedName("score")
    var score: String? = null

    @SerializedName("ctime")
    var ctime: String? = null

    @SerializedName("dt")
    var dt: String? = null
}
