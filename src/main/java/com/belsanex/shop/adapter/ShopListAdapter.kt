/*
 * RecyclerView adapter for the goods list. setDataList swaps the list and redraws every row. Each
 * bound row shows the goods' name and formatted price, and a tap sends the goods to RedeemActivity
 * as the "goods" extra. A null list shows no rows.
 */
package com.belsanex.shop.adapter

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.belsanex.network.model.Goods
import com.belsanex.shop.R
import com.belsanex.shop.ui.redeem.RedeemActivity

/** The shop's goods: name and price; a row opens its redeem page (extra "goods"). */
class ShopListAdapter(private val context: Context, private var goodsList: List<Goods>?) :
    RecyclerView.Adapter<ShopListAdapter.GoodsVH>() {

    class GoodsVH(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val name: TextView = itemView.findViewById(R.id.goods_name_tv)
        val price: TextView = itemView.findViewById(R.id.goods_price_tv)
    }

    /**
     * The list is kept by reference, not copied, and notifyDataSetChanged rebinds all visible
     * rows.
     */
    fun setDataList(list: List<Goods>?) {
        goodsList = list
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GoodsVH =
        GoodsVH(LayoutInflater.from(context).inflate(R.layout.shop_item_goods, parent, false))

    override fun onBindViewHolder(holder: GoodsVH, position: Int) {
        // A position with no goods returns early and leaves the holder's views as they were.
        val goods = goodsList?.getOrNull(position) ?: return
        holder.name.text = goods.name
        // A null price is formatted as an empty string in shop_goods_price.
        holder.price.text = context.getString(R.string.shop_goods_price, goods.price ?: "")
        holder.itemView.setOnClickListener {
            // The goods object itself goes in the intent, so Goods has to be a type that putExtra
            // accepts.
            context.startActivity(Intent(context, RedeemActivity::class.java).putExtra("goods", goods))
        }
    }

    override fun getItemCount(): Int = goodsList?.size ?: 0
}
