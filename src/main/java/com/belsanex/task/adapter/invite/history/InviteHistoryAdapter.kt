/*
 * RecyclerView adapter for invite history rows, each bound through InviteHistoryItemVh. setData
 * replaces the contents of the base adapter's item list in place and then redraws everything.
 */
package com.belsanex.task.adapter.invite.history

import android.content.Context
import android.view.View
import com.belsanex.base.adapter.BaseAdapter
import com.belsanex.task.model.InviteHistoryItem
import java.util.ArrayList

class InviteHistoryAdapter(context: Context, list: List<InviteHistoryItem>?) :
    BaseAdapter<InviteHistoryItemVh, InviteHistoryItem>(context, list) {

    /**
     * Holds the constructor argument; setData never updates it.
     */
    var list: List<InviteHistoryItem>? = list

    fun setData(list: List<InviteHistoryItem>?) {
        // Creates the backing list when the base adapter has none, so the clear and addAll below
        // have a target. A null argument leaves the list empty.
        if (mDataItems == null) {
            mDataItems = ArrayList()
        }
        mDataItems?.clear()
        if (list != null) {
            mDataItems?.addAll(list)
        }
        notifyDataSetChanged()
    }

    override fun getLayoutId(type: Int): Int {
        return 2131493053
    }

    override fun getHolder(view: View?, type: Int): InviteHistoryItemVh {
        return InviteHistoryItemVh(view!!)
    }

    override fun bindHolder(holder: InviteHistoryItemVh?, info: InviteHistoryItem?, whereAt: Int) {
        holder?.setInfo(info, whereAt == itemCount)
    }
}
