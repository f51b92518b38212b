/*
 * Gives every row 12 dp on the left and right and half that above and below, so adjacent rows end
 * up about 12 dp apart.
 */
package com.belsanex.shop.util

import android.content.Context
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** Space around the shop's rows: 12 dp, 6 dp between rows. */
class ShopListDecoration(context: Context) : RecyclerView.ItemDecoration() {

    /**
     * dp is turned into px and truncated. For example, density 2.75 gives 33 px, so each row gets
     * 16 px above and below.
     */
    private val space = (context.resources.displayMetrics.density * 12).toInt()

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        outRect.set(space, space / 2, space, space / 2)
    }
}
