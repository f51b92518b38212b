/*
 * Draws a horizontal bar divided into max equal segments. The first progress segments show a
 * rounded gradient, the rest a flat rounded fill, and optional dividers mark segment boundaries.
 * Colors, corner radius, divider width, max and progress come from SegmentedBar attributes at
 * construction. The paints are created once in init from those colors. The setters change max,
 * progress or the divider flag and request a redraw with postInvalidate, which may be called from
 * any thread. onDraw recomputes bounds from the padding each frame, then paints the gradient, the
 * remainder and finally the dividers on top.
 */
package com.belsanex.task.widget

import com.belsanex.task.R
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader
import android.util.AttributeSet
import android.view.View

/**
 * 分段进度条.
 */
class SegmentedBar @JvmOverloads constructor(context: Context, attrs: AttributeSet?, defStyle: Int = -1) : View(context, attrs, defStyle) {

    /**
     * 渐变起始颜色.
     */
    private var gradientStartColor = defaultStartColor

    /**
     * 渐变结束颜色.
     */
    private var gradientEndColor = defaultEndColor

    /**
     * Fill for the unfilled remainder, read from sb_color_bg. It is copied into progressPaint only
     * in init.
     */
    private var progressColor = defaultProgressColor

    private var dividerColor = defaultDividerColor

    /**
     * Pixels. The default of 80 is used as is, with no density conversion.
     */
    private var cornerRadius = 80

    /**
     * Pixel width of each divider. It is halved with integer division in drawDividers, so an odd
     * width such as 11 draws as 10.
     */
    private var dividerWidth = 10

    /**
     * 是否绘制分段之间的分隔线.
     */
    private var dividerEnabled = true

    /**
     * Reused on every draw instead of allocating a new rectangle per frame.
     */
    private val bounds = RectF()

    /**
     * Segment count. At 0 the segment length is treated as 0, and no dividers are drawn unless max
     * exceeds 1.
     */
    private var max = 0

    private var progress = 0

    private var gradientPaint: Paint? = null

    private var progressPaint: Paint? = null

    private var dividerPaint: Paint? = null

    /**
     * Reads every attribute with its default, then recycles the TypedArray. Field initializers
     * have already run, so these values overwrite them before the paints are built.
     */
    private fun initAttrs(context: Context, attrs: AttributeSet) {
        val attrsArray = R.styleable.SegmentedBar
        val typedArray = context.theme.obtainStyledAttributes(
                attrs,
                attrsArray,
                0, 0
        )

        val startColor = typedArray.getColor(R.styleable.SegmentedBar_sb_color_start, defaultStartColor)
        val endColor = typedArray.getColor(R.styleable.SegmentedBar_sb_color_end, defaultEndColor)
        val progressColor = typedArray.getColor(R.styleable.SegmentedBar_sb_color_bg, defaultProgressColor)
        val dividerColor = typedArray.getColor(R.styleable.SegmentedBar_sb_color_line, defaultDividerColor)

        cornerRadius = typedArray.getDimensionPixelSize(R.styleable.SegmentedBar_sb_radius, 80)
        dividerWidth = typedArray.getDimensionPixelSize(R.styleable.SegmentedBar_sb_line_width, 10)

        gradientStartColor = startColor
        gradientEndColor = endColor
        this.progressColor = progressColor
        this.dividerColor = dividerColor

        max = typedArray.getInteger(R.styleable.SegmentedBar_sb_max, 0)
        progress = typedArray.getInteger(R.styleable.SegmentedBar_sb_progress, 0)
        typedArray.recycle()
    }

    /**
     * Redraws only when the value actually changes.
     */
    fun setMax(max: Int) {
        if (this.max != max) {
            this.max = max
            postInvalidate()
        }
    }

    /**
     * Sets progress, counted in segments, and redraws only on change.
     */
    fun setProcess(process: Int) {
        if (this.progress != process) {
            this.progress = process
            postInvalidate()
        }
    }

    fun setMaxAndProgress(max: Int, progress: Int, dividerEnabled: Boolean) {
        // The divider flag is stored only when max or progress differs. A call that changes just
        // dividerEnabled leaves the old flag and triggers no redraw.
        if (this.max != max || this.progress != progress) {
            this.max = max
            this.progress = progress
            this.dividerEnabled = dividerEnabled
            postInvalidate()
        }
    }

    init {
        // Without attrs, the companion defaults stay in effect, with max and progress both 0.
        attrs?.let {
            initAttrs(context, attrs)
        }

        gradientPaint = Paint()
        gradientPaint!!.style = Paint.Style.FILL

        progressPaint = Paint()
        progressPaint!!.style = Paint.Style.FILL
        progressPaint!!.color = progressColor

        dividerPaint = Paint()
        dividerPaint!!.style = Paint.Style.FILL
        dividerPaint!!.color = dividerColor
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)

        bounds.set(
                paddingLeft.toFloat(),
                paddingTop.toFloat(),
                (width - paddingRight).toFloat(),
                (height - paddingBottom).toFloat()
        )

        if (null != gradientPaint && canvas != null) {
            // The gradient spans the full bounds. The remainder is then painted over it from the
            // progress boundary rightwards, leaving the gradient visible only on the left.
            if (progress > 0) {
                // A new shader is built each draw, running diagonally from the top-left to the
                // bottom-right corner of the current bounds.
                gradientPaint!!.shader = LinearGradient(
                        bounds.left,
                        bounds.top,
                        bounds.right,
                        bounds.bottom,
                        gradientStartColor,
                        gradientEndColor,
                        Shader.TileMode.MIRROR
                )

                canvas.drawRoundRect(bounds, cornerRadius.toFloat(), cornerRadius.toFloat(), gradientPaint!!)
            }
        }

        if (null != progressPaint && canvas != null) {
            // Example: width 300 and max 5 give segments of 60, so progress 2 puts the boundary at
            // left + 120.
            val mLocalSplitLength = if (max > 0) bounds.width() / max else 0f
            val localSplitStart = bounds.left + mLocalSplitLength * progress
            if (progress > 0) {
                // A square-cornered strip one corner radius wide at the boundary, so the remainder
                // meets the gradient with a straight edge instead of its rounded left corners.
                val firstRect = RectF(
                        localSplitStart,
                        bounds.top,
                        localSplitStart + cornerRadius,
                        bounds.bottom
                )
                canvas.drawRect(firstRect, progressPaint!!)
            }
            // Runs from the boundary to the right edge with rounded corners. With progress 0 it
            // starts at bounds.left and covers the whole bar.
            val secondRect = RectF(
                    localSplitStart,
                    bounds.top,
                    bounds.right,
                    bounds.bottom
            )

            canvas.drawRoundRect(secondRect, cornerRadius.toFloat(), cornerRadius.toFloat(), progressPaint!!)
        }

        // Dividers come last so they sit on top of both fills.
        drawDividers(bounds, canvas)
    }

    private fun drawDividers(bounds: RectF, canvas: Canvas?) {
        if (null != dividerPaint && canvas != null) {
            // Draws max - 1 dividers centred on the inner boundaries. Example: width 200 and max 4
            // put them at left + 50, 100 and 150.
            if (max > 1 && dividerEnabled) {
                val halfWidth = dividerWidth / 2
                val mLocalSplitLength = bounds.width() / max
                var localSplitStart = bounds.left + mLocalSplitLength
                for (i in 1 until max) {
                    val dividerRect = RectF(
                            localSplitStart - halfWidth,
                            bounds.top,
                            localSplitStart + halfWidth,
                            bounds.bottom
                    )
                    canvas.drawRect(dividerRect, dividerPaint!!)

                    localSplitStart += mLocalSplitLength
                }
            }
        }
    }

    companion object {
        /**
         * Defaults used when an attribute is missing or no attrs are given.
         */
        private val defaultStartColor = Color.parseColor("#FFFA5F")

        private val defaultEndColor = Color.parseColor("#FFBF1B")

        private val defaultProgressColor = Color.parseColor("#666B7A")

        private val defaultDividerColor = Color.parseColor("#252F4C")
    }
}
