/*
 * Linear layout manager that reports no scrolling in either direction, so the RecyclerView using
 * it doesn't scroll by gestures. Each constructor passes its arguments unchanged to
 * WrapContentLinearLayoutManager.
 */
package com.belsanex.task.widget

import android.content.Context
import android.util.AttributeSet
import com.belsanex.base.widget.WrapContentLinearLayoutManager

/**
 * LinearLayoutManager
 * 禁止滑动
 */
class StopScrollLayoutManager : WrapContentLinearLayoutManager {

    constructor(context: Context) : super(context)

    constructor(context: Context, attributeSet: AttributeSet, defStyleAttr: Int, defStyleRes: Int)
            : super(context, attributeSet, defStyleAttr, defStyleRes)

    constructor(context: Context, orientation: Int, reverseLayout: Boolean)
            : super(context, orientation, reverseLayout)

    /**
     * RecyclerView checks these before scrolling on touch, so false blocks vertical and horizontal
     * drags.
     */
    override fun canScrollVertically():

            Boolean = false

    override fun canScrollHorizontally():

            Boolean = false


}
