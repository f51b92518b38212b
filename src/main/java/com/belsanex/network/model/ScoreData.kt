package com.belsanex.network.model

import com.google.gson.annotations.SerializedName

/** The lucky card activity: the cards, whether more follow, the cool-down and its text. */
class ScoreData {
    @SerializedName("cards")
    var cards: List<LuckyCardItem>? = null

    @SerializedName("has_next")
    var hasNext: Boolean? = null

    /** Cool-down left, in seconds. */
    @SerializedName("countdown")
    var countdownSeconds: Long? = null

    @SerializedName("text")
    var text: String? = null
}
