/*
 * Keeps an optional empty view and this list's own visibility in step with the adapter's item
 * count. Swapping the adapter, setting the empty view, changing the threshold and each observed
 * data change all run the same recompute.
 */
package com.belsanex.task.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * A RecyclerView that shows its empty view instead of itself while its adapter holds fewer than
 * [setEmptyNum] items.
 */
class EmptyRecyclerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0)
    : RecyclerView(context, attrs, defStyle) {

    private var emptyView: View? = null
    /**
     * The threshold starts at 1, so an adapter with zero items counts as empty; a threshold of 0
     * never counts as empty.
     */
    private var emptyNum = 1

    private val observer = object : AdapterDataObserver() {
        override fun onChanged() = update()
        override fun onItemRangeInserted(positionStart: Int, itemCount: Int) = update()
        override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) = update()
    }

    override fun setAdapter(adapter: Adapter<*>?) {
        // Unhooks the observer from the replaced adapter first, so changes in that adapter stop
        // triggering recomputes.
        this.adapter?.unregisterAdapterDataObserver(observer)
        super.setAdapter(adapter)
        adapter?.registerAdapterDataObserver(observer)
        update()
    }

    fun setEmptyView(view: View?) {
        emptyView = view
        update()
    }

    fun setEmptyNum(num: Int) {
        emptyNum = num
        update()
    }

    private fun update() {
        // A missing adapter counts as zero items: with emptyNum 1 and no adapter, the list is
        // empty.
        val empty = (adapter?.itemCount ?: 0) < emptyNum
        emptyView?.visibility = if (empty) View.VISIBLE else View.GONE
        // The list hides only when an empty view exists to take its place; with no empty view it
        // stays visible even while empty.
        visibility = if (empty && emptyView != null) View.GONE else View.VISIBLE
    }
}
