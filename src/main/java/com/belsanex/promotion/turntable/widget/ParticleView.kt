/*
 * Draws twelve dots, 30° apart, moving out from the point given to emit; they grow to a third of
 * the view's width and fade out as animator goes from 0 to 1. emit only sets the centre, and a
 * caller starts animator.
 */
package com.belsanex.promotion.turntable.widget

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

/** A burst of dots from one point that spread and fade while [animator] runs. */
class ParticleView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    /**
     * Alpha is overwritten on every draw, so only the colour set here stays fixed.
     */
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = 0xFFFFD54F.toInt() }
    private var x0 = 0f
    private var y0 = 0f
    private var progress = 0f

    val animator: ValueAnimator = ValueAnimator.ofFloat(0f, 1f).apply {
        duration = 1000
        addUpdateListener {
            progress = it.animatedValue as Float
            invalidate()
        }
    }

    fun emit(x: Float, y: Float) {
        x0 = x
        y0 = y
    }

    override fun onDraw(canvas: Canvas) {
        // Nothing is drawn at 0 or 1, so the view is blank before the burst and after it ends.
        if (progress <= 0f || progress >= 1f) return
        paint.alpha = ((1f - progress) * 255).toInt()
        // Example: at progress 0.5, the alpha is 127 and the dots sit width/6 from the centre.
        val r = progress * width / 3f
        for (i in 0 until 12) {
            val a = Math.toRadians(i * 30.0)
            canvas.drawCircle(x0 + r * Math.cos(a).toFloat(), y0 + r * Math.sin(a).toFloat(), 6f, paint)
        }
    }
}
