/*
 * Shop item that Gson reads from JSON and that moves between Android components as a Parcelable.
 * The no-argument constructor serves Gson and the private Parcel constructor serves CREATOR.
 */
package com.belsanex.network.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/** One shop item; price is in coins; state 1 = on sale. */
class Goods() : Parcelable {
    @SerializedName("id")
    var id: String? = null

    @SerializedName("sku")
    var sku: String? = null

    @SerializedName("name")
    var name: String? = null

    @SerializedName("price")
    var price: String? = null

    @SerializedName("state")
    var state: Int = 0

    /**
     * Reads in the order writeToParcel writes: id, sku, name, price, state. Changing either side
     * alone shifts every later field.
     */
    private constructor(parcel: Parcel) : this() {
        id = parcel.readString()
        sku = parcel.readString()
        name = parcel.readString()
        price = parcel.readString()
        state = parcel.readInt()
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
        dest.writeString(sku)
        dest.writeString(name)
        dest.writeString(price)
        dest.writeInt(state)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Goods> = object : Parcelable.Creator<Goods> {
            override fun createFromParcel(source: Parcel): Goods = Goods(source)
            // The array starts filled with nulls, as Parcelable arrays expect.
            override fun newArray(size: Int): Array<Goods?> = arrayOfNulls(size)
        }
    }
}
