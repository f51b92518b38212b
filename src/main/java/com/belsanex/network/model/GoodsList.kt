package com.belsanex.network.model

import com.google.gson.annotations.SerializedName

/** The shop's goods and the seconds until the list changes. */
class GoodsList {
    @SerializedName("goods")
    var goods: List<Goods>? = null

    @SerializedName("expire")
    var expire: Long? = null
}
