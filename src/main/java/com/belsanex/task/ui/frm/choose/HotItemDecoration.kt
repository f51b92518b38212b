/*
 * Spacing for a four-column grid, chosen from each item's adapter position modulo 4. Cells in the
 * outer columns get no spacing on their outer side, and cells in the first row get no top spacing.
 * The 8dp horizontal gap and the 19dp vertical gap are split in half between neighbours.
 */
package com.belsanex.task.ui.frm.choose

import android.content.Context
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.ixnobex.library.base.util.ScreenUtil

class HotItemDecoration(context: Context) : RecyclerView.ItemDecoration() {

    /**
     * Each inner side gets half of this, so two adjacent cells add up to the full 8dp.
     */
    private val mSpace = ScreenUtil.dpToPx(context, 8f)
    private val mFirstSpace = ScreenUtil.dpToPx(context, 19f)

    // Four columns: outer columns get no edge spacing, the first row gets no top spacing.
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // For a view being removed this is NO_POSITION (-1). In Kotlin -1 % 4 is -1, so such a
        // view falls into the else branch.
        val position = parent.getChildAdapterPosition(view)
        when {
            position % 4 == 0 -> {
                outRect.left = 0
                outRect.right = mSpace / 2
                // For example, position 4 is column 0 of row 2, so it gets left 0 and top 19dp/2.
                // Position 0 is the only first-column cell with top 0.
                outRect.top = if (position == 0) 0 else mFirstSpace / 2
                outRect.bottom = mFirstSpace / 2
            }
            position % 4 == 3 -> {
                outRect.left = mSpace / 2
                outRect.right = 0
                outRect.top = if (position == 3) 0 else mFirstSpace / 2
                outRect.bottom = mFirstSpace / 2
            }
            else -> {
                outRect.left = mSpace / 2
                outRect.right = mSpace / 2
                // Positions 1 and 2 are the middle cells of the first row. Any later middle cell
                // gets the half vertical gap on top.
                if (position == 1 || position == 2) {
                    outRect.top = 0
                } else {
                    outRect.top = mFirstSpace / 2
                }
                outRect.bottom = mFirstSpace / 2
            }
        }
    }
}
