/*
 * Inflates the tab row, maps each tag to its tab view in display order, and wires each tab's click
 * to selectTag. showSelected then repaints every tab from currentTag. Callers may also call
 * selectTag directly, and the same listener call and stamp check apply to them.
 */
package com.telteto.center.app.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.telteto.center.app.R

/**
 * The main screen's bottom tabs, tagged "home", "recommend", "task" and "me". A tap selects the
 * tab's tag: the listener hears it while [currentTag] is still the previous one, so it may refuse
 * by selecting another tag. The lobby ("home") starts selected.
 */
class BtmMenuLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    val mRootLv: LinearLayout
    val mRecommendMenuLl: LinearLayout
    val mTaskMenuLl: LinearLayout
    val mTaskTipIv: ImageView
    private val mMeIv: ImageView
    private val tabs: Map<String, LinearLayout>

    /**
     * Only selectTag changes this, and only after its listener has run.
     */
    var currentTag: String? = "home"
        private set

    private var listener: ((String?) -> Unit)? = null
    /**
     * Counts selectTag calls, so a call can tell after its listener returns whether a nested
     * selectTag ran meanwhile.
     */
    private var selecting = 0

    init {
        LayoutInflater.from(context).inflate(R.layout.widget_btm_menu, this, true)
        mRootLv = findViewById(R.id.btm_menu_root)
        mRecommendMenuLl = findViewById(R.id.btm_menu_recommend)
        mTaskMenuLl = findViewById(R.id.btm_menu_task)
        mTaskTipIv = findViewById(R.id.btm_menu_task_tip)
        mMeIv = findViewById(R.id.btm_menu_me_icon)
        tabs = linkedMapOf(
            "home" to findViewById(R.id.btm_menu_home),
            "recommend" to mRecommendMenuLl,
            "task" to mTaskMenuLl,
            "me" to findViewById(R.id.btm_menu_me)
        )
        tabs.forEach { (tag, tab) -> tab.setOnClickListener { selectTag(tag) } }
        showSelected()
    }

    fun setSelectMenuListener(listener: (String?) -> Unit) {
        this.listener = listener
    }

    fun selectTag(tag: String) {
        // For example, a tap on 'me' gets stamp 1. If the listener calls selectTag('home'), that
        // nested call gets stamp 2, sets 'home' and repaints. The outer call then sees 2 ≠ 1 and
        // returns without applying 'me'.
        val stamp = ++selecting
        // The listener is called even when tag already equals currentTag.
        listener?.invoke(tag)
        // A tag the listener selected meanwhile wins.
        if (stamp != selecting) return
        currentTag = tag
        showSelected()
    }

    fun setMeDrawable(resId: Int) {
        mMeIv.setImageResource(resId)
    }

    private fun showSelected() {
        tabs.forEach { (tag, tab) ->
            tab.isSelected = tag == currentTag
            // Only direct TextView children are recolored by hand, so text nested deeper in a tab
            // keeps its own color.
            for (i in 0 until tab.childCount) {
                (tab.getChildAt(i) as? TextView)?.setTextColor(
                    if (tag == currentTag) SELECTED_COLOR else NORMAL_COLOR
                )
            }
        }
    }

    private companion object {
        /**
         * ARGB colors are written as Long literals and narrowed with toInt, because the FF alpha
         * byte puts them above Int.MAX_VALUE.
         */
        const val SELECTED_COLOR = 0xFFFF6A00.toInt()
        const val NORMAL_COLOR = 0xFF8A8A8A.toInt()
    }
}
