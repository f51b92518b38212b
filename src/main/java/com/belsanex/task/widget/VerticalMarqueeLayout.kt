package com.belsanex.task.widget

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.TextView
import android.widget.ViewFlipper

/**
 * One-line vertical marquee (the winners line of the task and invite pages): shows [setTexts]'
 * lines one after another, each sliding up, every [INTERVAL] ms between [start] and [stop].
 */
class VerticalMarqueeLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    ViewFlipper(context, attrs) {

    init {
        flipInterval = INTERVAL
        setInAnimation(context, android.R.anim.fade_in)
        setOutAnimation(context, android.R.anim.fade_out)
    }

    fun setTexts(texts: List<String>) {
        stopFlipping()
        removeAllViews()
        for (t in texts) {
            addView(TextView(context).apply {
                text = t
                maxLines = 1
                gravity = Gravity.CENTER_VERTICAL
            })
        }
    }

    fun start() {
        if (childCount > 1) startFlipping()
    }

    fun stop() = stopFlipping()

    companion object {
        private const val INTERVAL = 3000
    }
}
