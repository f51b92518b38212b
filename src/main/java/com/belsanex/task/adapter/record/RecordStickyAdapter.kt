/*
 * Shows record rows in one list that grows page by page through addDataSource, and finds group
 * edges by comparing each row's category with its neighbours at bind time. A row shows its header
 * when the row before it has another category. It hides its divider when the row after it has
 * another category or there is none, and that last flag is set on the record itself while binding.
 */
package com.belsanex.task.adapter.record

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.belsanex.task.R
import com.belsanex.task.model.AbsRecord

/**
 * Record rows (name, time, amount) grouped by their category (the month): the first row of each
 * group carries the group's header. Pages are appended as they arrive.
 */
class RecordStickyAdapter(private val context: Context?) : RecyclerView.Adapter<RecordStickyAdapter.Holder>() {

    private val records = ArrayList<AbsRecord>()

    /**
     * A null or empty page changes nothing. The row that was last before the append is rebound
     * because its next neighbour changed. With 10 rows and a page of 5, rows 10 to 14 are inserted
     * and row 9 recomputes its divider.
     */
    fun addDataSource(list: List<AbsRecord>?) {
        if (list.isNullOrEmpty()) return
        val start = records.size
        records.addAll(list)
        notifyItemRangeInserted(start, list.size)
        if (start > 0) notifyItemChanged(start - 1)
    }

    override fun getItemCount() = records.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_record, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val record = records[position]
        // The context given at construction may be null, and the row view's own context is used
        // then.
        val ctx = context ?: holder.itemView.context
        // Testing position == size - 1 first keeps records[position + 1] inside the list for the
        // final row.
        record.setLast(position == records.size - 1 || records[position + 1].category != record.category)
        holder.header.visibility = if (position == 0 || records[position - 1].category != record.category) View.VISIBLE else View.GONE
        holder.header.text = record.category
        holder.name.text = record.getName(ctx)
        holder.name.setTextColor(record.getNameColor(ctx))
        holder.date.text = record.dateText
        holder.data.text = record.getDataText(ctx)
        holder.divider.visibility = if (record.isLast) View.GONE else View.VISIBLE
    }

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val header: TextView = view.findViewById(R.id.record_header)
        val name: TextView = view.findViewById(R.id.record_name)
        val date: TextView = view.findViewById(R.id.record_date)
        val data: TextView = view.findViewById(R.id.record_data)
        val divider: View = view.findViewById(R.id.record_divider)
    }
}
