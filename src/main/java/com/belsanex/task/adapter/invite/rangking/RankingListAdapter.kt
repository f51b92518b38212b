/*
 * Adapter for the invite ranking list. It creates RankingItemVH holders from
 * item_frag_invite_ranking and passes each item with its position to setInfo. setData replaces the
 * rows and refreshes the list. When there are no rows, getItemCount reports 20, and RankingItemVH
 * draws an empty row for a null item.
 */
package com.belsanex.task.adapter.invite.rangking

import android.content.Context
import android.view.View
import com.belsanex.base.adapter.BaseAdapter
import com.belsanex.task.R
import com.belsanex.task.model.InviteRankingItem

class RankingListAdapter constructor(context: Context,list:List<InviteRankingItem>?):BaseAdapter<RankingItemVH,InviteRankingItem>(
    context,list) {
    var list:List<InviteRankingItem>? = list
    /**
     * A null or empty list clears every row, which brings back the 20 placeholder rows.
     */
    fun setData(list:List<InviteRankingItem>?){
        if(null == mDataItems) mDataItems = mutableListOf()
        mDataItems?.clear()
        list?.let {
            mDataItems?.addAll(it)
        }
        notifyDataSetChanged()
    }

    // Shows 20 placeholder rows while there is no data
    override fun getItemCount(): Int {
        return if(null == mDataItems || mDataItems?.isEmpty() == true) 20 else super.getItemCount()
    }

    override fun getHolder(view: View?, type: Int): RankingItemVH {
        return RankingItemVH(view!!)
    }

    override fun bindHolder(holder: RankingItemVH?, info: InviteRankingItem?, whereAt: Int) {
        holder?.setInfo(info,whereAt)
    }

    override fun getLayoutId(type: Int): Int {
        return R.layout.item_frag_invite_ranking

    }
}
