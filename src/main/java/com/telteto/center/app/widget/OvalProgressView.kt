/*
 * Draws a floating widget: a stadium-shaped track made of two half circles joined by straight
 * sides, with a progress stroke and a dot that run clockwise from the top centre, over a vertical
 * column of three trophy images. The companion object works out all geometry once, in pixels, from
 * the application context. onDraw turns the progress fraction into a length along the track and
 * picks the segment where the stroke ends. Touches drag the view by rewriting its margins, snap it
 * to a side on release and report taps through OnCustomClickListener. scaleUp and the two animator
 * listeners form a pulse loop, counted in step, that stops once step reaches 15.
 */
package com.telteto.center.app.widget

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Configuration
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.graphics.Shader
import android.os.Build
import android.util.AttributeSet
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.ViewPropertyAnimatorListener
import androidx.core.view.ViewPropertyAnimatorListenerAdapter
import com.belsanex.base.ui.ViewHelper
import com.belsanex.base.util.Logger
import com.ixnobex.library.base.util.ScreenUtil
import com.telteto.center.app.R
import com.telteto.center.app.app.GameCenterApplication

class OvalProgressView @JvmOverloads constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    /**
     * Fraction of the whole track: 0 is the top centre and 1 is one full loop. Values at or below
     * 0 draw only the dot, and values above 1 draw the complete track. The setter invalidates so
     * the next onDraw shows the new value.
     */
    var progress: Float = 0.0f
        set(value) {
            field = value
            invalidate()
        }
    private lateinit var progressPaint: Paint
    private lateinit var backPaint: Paint
    private lateinit var circlePaint: Paint

    /**
     * Stays null unless both gradient colours are set in XML; when non-null, onMeasure gives the
     * progress paint a shader.
     */
    private var gradientColors: IntArray? = null
    /**
     * Chooses which screen side bounds dragging and snapping. It changes only through
     * onConfigurationChanged or a direct assignment.
     */
    var screenOrientation = Configuration.ORIENTATION_PORTRAIT
    var mNeedAlign = true

    /**
     * Computed once when the class loads and shared by every instance, so a later change in screen
     * size or density is not picked up.
     */
    companion object {
        //整个view的尺寸
        private var ballSize: Float = ScreenUtil.dp2px(GameCenterApplication.getApplication(), 36f).toFloat()
        /**
         * Full height of the drawn track, used as the view's height in the drag and snap limits.
         */
        private var dragRange: Float = ScreenUtil.dp2px(GameCenterApplication.getApplication(), 96f).toFloat()
        //边框宽度
        private var borderWidth: Float = ScreenUtil.dp2px(GameCenterApplication.getApplication(), 2f).toFloat()
        private var dotRadius: Float = borderWidth / 2
        //圆直径(包含小圆点)
        private var cirSize: Float = ballSize - borderWidth * 2
        //圆半径
        private var cirHalf: Float = cirSize / 2
        private var imageSize: Float = ScreenUtil.dp2px(GameCenterApplication.getApplication(), 24f).toFloat()

        // length of each straight side of the track
        private var lineLen: Float = dragRange - cirSize - borderWidth * 2
        /**
         * With 2dp borders, 36dp width and 96dp height: left 2, right 34, minTop 2, maxTop 94, and
         * startLeft 18, which is also the centre y of the top half circle.
         */
        private var leftOffset: Float = borderWidth
        private var rightOffset: Float = ballSize - leftOffset
        private var minTop: Float = 0f + borderWidth
        private var maxTop: Float = dragRange + 0f - borderWidth
        private var startLeft: Float = leftOffset + cirHalf
        /**
         * Bounding boxes of the top circle (2,2)-(34,34) and the bottom circle (2,62)-(34,94).
         * Their centres are 60dp apart, which equals lineLen.
         */
        private var rect1: RectF = RectF(leftOffset, minTop, rightOffset, minTop + cirSize)
        private var rect2: RectF = RectF(leftOffset, lineLen + borderWidth, rightOffset, maxTop)
        /**
         * Circumference of one full circle of diameter cirSize, which is the length of the two
         * half circles together; 32dp gives about 100.5.
         */
        private val circleLen = (cirSize.toDouble() * Math.PI)

        /**
         * Length of the whole loop, for example 100.5 + 2 × 60 = 220.5dp. progress is scaled by
         * this value.
         */
        private val totalLen = (circleLen + lineLen * 2)

        /**
         * Shorter and longer physical sides, whatever the orientation. In landscape the horizontal
         * extent is therefore screenHeight, which is why the landscape branches use it for x.
         */
        private var screenWidth: Int = Math.min(ScreenUtil.getScreenWidth(GameCenterApplication.getApplication()),
                ScreenUtil.getScreenHeight(GameCenterApplication.getApplication()))
        private var screenHeight: Int = Math.max(ScreenUtil.getScreenWidth(GameCenterApplication.getApplication()),
                ScreenUtil.getScreenHeight(GameCenterApplication.getApplication()))
        private val edgeMargin = ScreenUtil.dp2px(GameCenterApplication.getApplication(), 8f)
        /**
         * Movement below this many pixels between press and release still counts as a tap.
         */
        private val touchSlop = ViewConfiguration.get(GameCenterApplication.getApplication()).scaledTouchSlop
        private val scaleRatio = 1.1f

        /**
         * The pulse loop in scaleResetListener stops when this counter reaches 15, so setting it
         * higher shortens the next run of pulses.
         */
        fun setStep(view: OvalProgressView, step: Int): Unit {
            view.step = step
        }

        fun getStep(view: OvalProgressView): Int = view.step

        fun triggerScaleUp(view: OvalProgressView) {
            view.scaleUp()
        }


        fun getEdgeMargin() = edgeMargin

        /**
         * Clears the listener before cancel so that cancelling the running scale-up cannot call
         * back into the loop. It then animates back to normal size in 200ms, and
         * scaleResetListener decides whether to pulse again.
         */
        fun scaleDown(view: OvalProgressView)  {
            val viewPropertyAnimator = ViewCompat.animate(view)
            viewPropertyAnimator.setListener(null)
            viewPropertyAnimator.cancel()
            viewPropertyAnimator.scaleX(1f)
            viewPropertyAnimator.scaleY(1f)
            viewPropertyAnimator.setDuration(200)
            viewPropertyAnimator.setListener(view.scaleResetListener)
            viewPropertyAnimator.start()
        }


        /**
         * Stops any running scale without chaining, because the listener is removed first. The
         * view keeps whatever scale it had reached.
         */
        fun cancelScale(view: OvalProgressView): Unit {
            val animator = ViewCompat.animate(view)
            animator.setListener(null)
            animator.cancel()
        }


        private fun toRadians(angle: Float): Float {
            return angle / 180f * Math.PI.toFloat()
        }
    }
    /**
     * Built lazily on the first draw and reused, since the geometry is fixed in the companion
     * object.
     */
    private var trackPath: Path? = null
    /**
     * Reset and rebuilt on every draw, so it holds no state between frames.
     */
    private var progressPath: Path = Path()

    var draggable = true
    /**
     * Press time and position drive tap detection on release. downRawX/downRawY move with the
     * finger, while startRawX/startRawY keep the original press point.
     */
    private var downTime: Long = 0
    private var downRawX: Int = 0
    private var downRawY: Int = 0
    private var startRawX: Int = 0
    private var startRawY: Int = 0
    /**
     * Pulse counter for the scale animation, not the trophy count; updateImages takes its own step
     * argument.
     */
    var step: Int = 0

    lateinit var topImage: ImageView
    lateinit var centerImage: ImageView
    lateinit var bottomImage: ImageView

    /**
     * Only a non-null context sets anything up. Otherwise the lateinit paints and images stay
     * uninitialised, and drawing or updateImages would throw.
     */
    init {
        if (null != context) {
            val array = context.obtainStyledAttributes(attrs, R.styleable.OvalProgressView)
            if (null != array) {
                backPaint = Paint()
                backPaint.style = Paint.Style.STROKE
                backPaint.strokeCap = Paint.Cap.ROUND
                backPaint.isAntiAlias = true
                backPaint.isDither = true
                // Styleable entries are read by position: 5 is the stroke width of both strokes, 0
                // the track colour, 2 the progress colour, 4 and 3 the gradient start and end, and
                // 6 the starting progress.
                backPaint.strokeWidth = array.getDimension(5, 2.0f)
                backPaint.color = array.getColor(0, Color.LTGRAY)

                circlePaint = Paint()
                circlePaint.style = Paint.Style.FILL_AND_STROKE
                circlePaint.strokeCap = Paint.Cap.ROUND
                circlePaint.isAntiAlias = true
                circlePaint.isDither = true
                circlePaint.strokeWidth = borderWidth
                // Paints the moving dot at the head of the progress stroke, with a fixed colour
                // resource instead of an attribute.
                circlePaint.color = ContextCompat.getColor(GameCenterApplication.getApplication(), R.color.black_50)


                progressPaint = Paint()
                progressPaint.style = Paint.Style.STROKE
                progressPaint.strokeCap = Paint.Cap.ROUND
                progressPaint.isAntiAlias = true
                progressPaint.isDither = true
                progressPaint.strokeWidth = array.getDimension(5, 2.0f)
                progressPaint.color = array.getColor(2, Color.BLUE)


                // A colour of -1 counts as unset, and a single unset end turns the gradient off
                // completely.
                val startedColor = array.getColor(4, -1)
                val endedColor = array.getColor(3, -1)
                val defaultColor = -1
                gradientColors = if (startedColor == defaultColor || endedColor == defaultColor) null else intArrayOf(startedColor, endedColor)
                progress = array.getFloat(6, 0f)
                array.recycle()//注意回收
                // A LinearLayout skips onDraw by default, and this call is what lets the track and
                // progress appear behind the images.
                setWillNotDraw(false)
                setOrientation(LinearLayout.VERTICAL)
                setGravity(Gravity.CENTER)
                // Clears any children declared in XML so the three images below are the only ones.
                removeAllViews()

                // The local imageSize shadows the companion value as an Int for the layout params.
                val imageSize = OvalProgressView.imageSize.toInt()
                val margin: Int = ScreenUtil.dp2px(context, 6f)
                //top image
                topImage = ImageView(context)
                topImage.setImageResource(R.drawable.ic_circle_trophy_inactive)
                topImage.layoutParams = LinearLayout.LayoutParams(imageSize, imageSize)
                topImage.scaleType = ImageView.ScaleType.FIT_XY;
                addView(topImage)
                //center image
                centerImage = ImageView(context)
                centerImage.setImageResource(R.drawable.ic_circle_trophy_inactive)
                val params = LinearLayout.LayoutParams(imageSize, imageSize)
                params.topMargin = margin
                params.bottomMargin = margin
                centerImage.layoutParams = params
                centerImage.scaleType = ImageView.ScaleType.FIT_XY;
                addView(centerImage)
                //bottom image
                bottomImage = ImageView(context)
                bottomImage.setImageResource(R.drawable.ic_circle_trophy_inactive)
                bottomImage.layoutParams = LinearLayout.LayoutParams(imageSize, imageSize)
                bottomImage.scaleType = ImageView.ScaleType.FIT_XY;
                addView(bottomImage)
            }
        }
    }

    /**
     * Only switches images to active and never back, so a lower step later leaves earlier trophies
     * lit. For example, step 2 lights the top and centre images.
     */
    fun updateImages(step: Int) {
        if (step > 0) {
            topImage.setImageResource(R.drawable.ic_circle_trophy_active)
        }
        if (step >= 2) {
            centerImage.setImageResource(R.drawable.ic_circle_trophy_active)
        }
        if (step >= 3) {
            bottomImage.setImageResource(R.drawable.ic_circle_trophy_active)
        }
    }

    /**
     * The gradient depends on the measured size, so it is rebuilt here rather than in init. A null
     * array or one with fewer than two colours leaves the flat progress colour.
     */
    @SuppressLint("DrawAllocation")
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        if (null == gradientColors) {
            return
        }
        if (gradientColors!!.size <= 1) {
            return
        }

        // Runs vertically from y 0 to y equal to the width. MIRROR reflects it beyond that, so on
        // a 36dp-wide, 96dp-tall view the colours go start→end, end→start, start→end down the
        // track.
        val shader = LinearGradient(0f, 0f, 0f, measuredWidth.toFloat(), gradientColors!!, null, Shader.TileMode.MIRROR)
        progressPaint.shader = shader
    }


    /**
     * Puts the view edgeMargin*2 from the top and one edgeMargin in from the far end of the long
     * screen side. With an 8dp margin, 36dp width and a 640dp long side, leftMargin is 596dp.
     */
    fun placeAtRightEdge() {
        val layoutParams = layoutParams
        val marginLayoutParams = layoutParams as ViewGroup.MarginLayoutParams
        marginLayoutParams.topMargin = edgeMargin * 2
        marginLayoutParams.leftMargin = screenHeight - edgeMargin - ballSize.toInt()
        if (Build.VERSION.SDK_INT >= 17) {
            marginLayoutParams.marginStart = screenHeight - edgeMargin - ballSize.toInt()
        }
        setLayoutParams(marginLayoutParams)
    }

    /**
     * Applies the margins computed by the private setLayoutParams(), which measures from the short
     * screen side.
     */
    fun placeAtLeftEdge() {
        val layoutParams: ViewGroup.LayoutParams = setLayoutParams()
        setLayoutParams(layoutParams)
    }

    /**
     * Overloads View.setLayoutParams with no argument. It edits the current margins in place and
     * returns them without applying, so the caller must pass them on to trigger a layout. With an
     * 8dp margin, 36dp width and a 360dp short side, leftMargin is 316dp.
     */
    private fun setLayoutParams(): ViewGroup.LayoutParams {
        val layoutParams = layoutParams
        val marginLayoutParams: ViewGroup.MarginLayoutParams = layoutParams as ViewGroup.MarginLayoutParams
        marginLayoutParams.topMargin = edgeMargin * 2
        marginLayoutParams.leftMargin = screenWidth - edgeMargin - ballSize.toInt()
        if (Build.VERSION.SDK_INT >= 17) {
            marginLayoutParams.marginStart = screenWidth -edgeMargin - ballSize.toInt()
        }
        return marginLayoutParams
    }

    /**
     * The path and dot are chosen by walking clockwise segments in order: top-right quarter arc,
     * right side downward, bottom half circle, left side upward, then top-left quarter arc.
     */
    @SuppressLint("DrawAllocation")
    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        //半径连接线长度
        val connectLen = dragRange - cirSize
        //画静态路线轨迹
        if (null == trackPath) {
            trackPath = Path()
            // Each addArc starts a new contour at the arc's start, so the lines connect each arc's
            // end to the next piece.
            trackPath!!.moveTo(cirHalf, 0f)
            trackPath!!.addArc(rect1, -90f, 90f)
            trackPath!!.lineTo(rightOffset, cirHalf + connectLen)
            trackPath!!.addArc(rect2, 0f, 90f)
            trackPath!!.addArc(rect2, 90f, 90f)
            trackPath!!.lineTo(leftOffset, cirHalf)
            trackPath!!.addArc(rect1, 180f, 90f)
        }

        canvas?.drawPath(trackPath!!, backPaint)


        // For example, progress 0.5 gives a currentLen of about 110.3. That is past the 25.1
        // quarter and past the 60 right side, leaving about 25.2 of the 50.3 bottom half circle,
        // or a sweep of about 90°.
        val currentLen = progress * totalLen
        progressPath.reset()
        progressPath.moveTo(startLeft, minTop)


        // At zero or below, only the dot at the top centre start point is shown.
        if (currentLen <= 0) {
            canvas?.drawPath(progressPath, progressPaint)
            canvas?.drawCircle(startLeft, minTop, dotRadius, circlePaint)
        } else {
            //上弧sweepAngle
            if (currentLen < circleLen / 4) {
                // Maps length to sweep angle within the first quarter arc; the clamp keeps the
                // angle at 90° or less.
                var degree = (currentLen * 90f / (circleLen / 4)).toFloat()
                if (degree >= 90f) {
                    degree = 90f
                }
                progressPath.addArc(rect1, -90f, degree)

                canvas?.drawPath(progressPath, progressPaint)
                // Angle 0 is straight up from the circle centre (18,18), so x grows with sin and y
                // with −cos.
                canvas?.drawCircle(startLeft + cirHalf * Math.sin(toRadians(degree).toDouble()).toFloat(),
                        startLeft - cirHalf * Math.cos(toRadians(degree).toDouble()).toFloat(), dotRadius, circlePaint)
            } else {
                // The first quarter is complete, so the remaining length is measured from the top
                // of the right side.
                progressPath.addArc(rect1, -90f, 90f)
                //右边直线
                val rightLineLen = currentLen - circleLen / 4

                // Length remaining after the right side decides whether the bottom half circle is
                // reached.
                if (!(rightLineLen <= lineLen)) {
                    //画右直线
                    progressPath.lineTo(rightOffset, startLeft + lineLen)
                    //下弧
                    val botLen = rightLineLen - lineLen
                    if (botLen <= circleLen / 2) {
                        // Fraction of the bottom half circle as 0–180°, measured clockwise from
                        // the rightmost point.
                        val degree = (botLen / (circleLen / 2)).toFloat() * 180f
                        progressPath.addArc(rect2, 0f, degree)

                        canvas?.drawPath(progressPath, progressPaint)
                        // Centre of the bottom circle is (18,78). At 90° the dot sits at (18,94),
                        // the bottom centre.
                        canvas?.drawCircle(
                            startLeft + cirHalf * Math.cos(toRadians(degree).toDouble()).toFloat(),
                            startLeft + lineLen + cirHalf * Math.sin(toRadians(degree).toDouble()).toFloat(), dotRadius, circlePaint)
                    } else {
                        progressPath.addArc(rect2, 0f, 180f)
                        // Length remaining once both the right side and the bottom half circle are
                        // done.
                        val leftLineLen = botLen - circleLen / 2
                        if (leftLineLen <= lineLen) {
                            //画左直线
                            val tempLeftLen = lineLen * (1.0 - leftLineLen / lineLen).toFloat()
                            // tempLeftLen is the part of the left side not yet covered, so y
                            // climbs from 78 toward 18 as leftLineLen grows.
                            progressPath.lineTo(leftOffset, borderWidth + cirHalf + tempLeftLen)
                            canvas?.drawPath(progressPath, progressPaint)
                            canvas?.drawCircle(leftOffset,
                                    borderWidth + cirHalf + tempLeftLen, dotRadius, circlePaint)
                        } else {
                            // The left side is complete up to the top circle's centre height, and
                            // the rest goes onto the last quarter arc.
                            progressPath.lineTo(leftOffset, borderWidth + cirHalf)
                            //上弧
                            val topLen = leftLineLen - lineLen

                            if (topLen <= circleLen / 4) {
                                // Sweep runs clockwise from 180° (the leftmost point) toward 270°
                                // (the top).
                                val degree = topLen.toFloat() * 90f / (circleLen / 4).toFloat()
                                progressPath.addArc(rect1, 180f, degree)
                                canvas?.drawPath(progressPath, progressPaint)
                                // The dot starts at (2,18) at 0° and reaches (18,2), the start
                                // point, at 90°.
                                canvas?.drawCircle(leftOffset + cirHalf - cirHalf * Math.cos(toRadians(degree).toDouble()).toFloat(),
                                        minTop + cirHalf - cirHalf * Math.sin(toRadians(degree).toDouble()).toFloat(), dotRadius, circlePaint)

                            } else {
                                // Length beyond the full loop, meaning progress above 1, draws the
                                // closed track with the dot back at the start.
                                progressPath.addArc(rect1, 180f, 90f)
                                canvas?.drawPath(progressPath, progressPaint)
                                canvas?.drawCircle(startLeft, minTop, dotRadius, circlePaint)
                            }
                        }
                    }

                } else if (rightLineLen > 0) {
                    //画右直线
                    val tempRightLen = lineLen * (rightLineLen / lineLen).toFloat()
                    // A partial right side: the stroke ends rightLineLen below the top circle's
                    // centre height.
                    progressPath.lineTo(rightOffset, startLeft + tempRightLen)
                    canvas?.drawPath(progressPath, progressPaint)
                    canvas?.drawCircle(rightOffset, startLeft + tempRightLen, dotRadius, circlePaint)
                }
            }
        }

    }

    /**
     * Drags, snaps and tap detection all run here, and every event is consumed so the view keeps
     * receiving the gesture after ACTION_DOWN. ACTION_CANCEL matches no branch.
     */
    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                // Each press reports false first; true is reported only if the release qualifies
                // as a tap.
                customClickListener?.onCustomClick(false)
                downRawX = event.rawX.toInt()
                downRawY = event.rawY.toInt()
                downTime = System.currentTimeMillis()
                startRawX = downRawX
                startRawY = downRawY
            }


            // Movement is applied as the change since the last accepted point, added to the view's
            // current layout position.
            MotionEvent.ACTION_MOVE -> {
                val moveRawX = event.rawX.toInt()
                val moveRawY = event.rawY.toInt()
                val dx = moveRawX - downRawX
                val dy = moveRawY - downRawY

                val left = getLeft() + dx
                val top = getTop() + dy

                // A step that would reach the top or left edge is dropped. The reference point
                // still moves, so the lost motion is not made up on the next event.
                if (left > 0 && top > 0) {
                    // stop at the far screen edges for the current orientation
                    if (screenOrientation == Configuration.ORIENTATION_PORTRAIT) {
                        // In portrait the short side is horizontal. A step is dropped if the
                        // view's right edge would reach screenWidth or its bottom would reach
                        // screenHeight.
                        if (left + ballSize >= screenWidth || top + dragRange >= screenHeight) {
                            downRawX = moveRawX
                            downRawY = moveRawY
                            return true
                        }
                    } else if (screenOrientation == Configuration.ORIENTATION_LANDSCAPE
                            && (left + ballSize >= screenHeight || top + dragRange >= screenWidth)) {
                        // In landscape the sides swap, so the horizontal limit is the long side
                        // and the vertical limit is the short side.
                        downRawX = moveRawX
                        downRawY = moveRawY
                        return true
                    }
                    setPosition(left, top)
                } else {
                    downRawX = moveRawX
                    downRawY = moveRawY
                    return true
                }

                downRawX = moveRawX
                downRawY = moveRawY
            }


            MotionEvent.ACTION_UP -> {

                // When ViewHelper.needsInset reports true for this view, the left snap position in
                // landscape moves three edge margins further in.
                val navSize: Int  = (if (ViewHelper.needsInset(this)) edgeMargin * 3 else 0).toInt()
                val paramsV = layoutParams
                val paramsH = paramsV as ViewGroup.MarginLayoutParams

                // Snapping uses the margins last set by dragging, not the release coordinates.
                val currentLeft = paramsV.leftMargin
                val currentTop = paramsH.topMargin
                //最终停靠的位置

                if (screenOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                    //靠左
                    if (currentLeft <= screenHeight / 2) {
                        //上边缘
                        if (currentTop <= edgeMargin) {
                            // The view snaps to the nearer side by comparing its left margin with
                            // half the screen width. The top is clamped to edgeMargin above and to
                            // screen height − dragRange − edgeMargin below, and otherwise kept.
                            setPosition(navSize +edgeMargin, edgeMargin)
                        } else if (currentTop >= screenWidth - dragRange - edgeMargin) {
                            setPosition(navSize + edgeMargin, screenWidth - dragRange.toInt() - edgeMargin)
                        } else {
                            setLeftMargin(navSize + edgeMargin)
                        }
                    } else {
                        //固定在右
                        val left = screenHeight - ballSize.toInt() - edgeMargin
                        //上边缘
                        if (currentTop <= edgeMargin) {
                            setPosition(left, edgeMargin)
                        } else if (currentTop >= screenWidth - dragRange - edgeMargin) {
                            setPosition(left, screenWidth - dragRange.toInt() - edgeMargin)
                        } else {
                            setLeftMargin(left)
                        }
                    }
                } else if (screenOrientation == Configuration.ORIENTATION_PORTRAIT) {
                    //靠左
                    if (currentLeft <= screenWidth / 2) {
                        //上边缘
                        if (currentTop <= edgeMargin) {
                            // Portrait example with a 360×640dp screen: a left margin of 100 (at
                            // or below 180) snaps left, and a top of 600 is at or past
                            // 640−96−8=536, so the view goes to (8, 536).
                            setPosition(edgeMargin, edgeMargin)
                        } else if (currentTop >= screenHeight - dragRange - edgeMargin) {
                            setPosition(edgeMargin, screenHeight - dragRange.toInt() - edgeMargin)
                        } else {
                            setLeftMargin(edgeMargin)
                        }
                    } else {
                        //靠右
                        val left = screenWidth - ballSize.toInt() - edgeMargin

                        if (currentTop <= edgeMargin) {
                            setPosition(left, edgeMargin)
                        } else if (currentTop >= screenHeight - dragRange - edgeMargin) {
                            setPosition(left, screenHeight - dragRange.toInt() - edgeMargin)
                        } else {
                            setLeftMargin(left)
                        }
                    }
                }

                // A release counts as a tap only within 150ms and with less than touchSlop of
                // travel on both axes from the original press. The snap above still runs on a tap.
                if (System.currentTimeMillis() - downTime > 150) {
                    resetTouchState()
                } else {
                    if (Math.abs(event.rawX.toInt() - startRawX) >= touchSlop || Math.abs(event.rawY.toInt() - startRawY) >= touchSlop) {
                        resetTouchState()
                    } else {
                        customClickListener?.onCustomClick(true)
                        resetTouchState()
                    }
                }
            }
        }
        return true
    }

    fun setCustomClickListener(clickListener: OnCustomClickListener?) {
        this.customClickListener = clickListener
    }

    private var customClickListener: OnCustomClickListener? = null

    /**
     * Receives false on every press and true on a release judged to be a tap.
     */
    interface OnCustomClickListener {
        fun onCustomClick(isValidTouch: Boolean)
    }

    /**
     * Clears the press record after every release, whatever its outcome.
     */
    private fun resetTouchState() {
        downTime = 0
        startRawX = 0
        startRawY = 0
    }

    /**
     * Writes both leftMargin and marginStart (API 17+) so start-relative layouts see the same
     * position. Reassigning layoutParams requests a new layout.
     */
    private fun setPosition(left: Int, top: Int) {
        val lp = (layoutParams) as ViewGroup.MarginLayoutParams
        lp.leftMargin = left
        if (Build.VERSION.SDK_INT >= 17) {
            lp.marginStart = left
        }
        lp.topMargin = top
        layoutParams = lp
    }

    /**
     * Same as setPosition but keeps the current top margin.
     */
    private fun setLeftMargin(left: Int) {
        val lp = (layoutParams) as ViewGroup.MarginLayoutParams
        lp.leftMargin = left
        if (Build.VERSION.SDK_INT >= 17) {
            lp.marginStart = left
        }
        setLayoutParams(lp)
    }

    /**
     * Records the new orientation for the drag and snap limits, then re-docks: landscape uses the
     * long-side placement and portrait the short-side one. Other orientation values only update
     * the field.
     */
    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
        if (null == newConfig) {
            return
        }
        Logger.log("tag", "on configuration change. ori:${newConfig.orientation}")
        screenOrientation = newConfig.orientation
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            placeAtRightEdge()
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            placeAtLeftEdge()
        }
    }

    /**
     * Starts one pulse: a 200ms grow to 1.1×. Its end hands over to scaleDown, whose end
     * increments step and either repeats or stops.
     */
    fun scaleUp() {
        val animator = ViewCompat.animate(this)
        animator.setListener(null)
        animator.cancel()
        animator.scaleX(scaleRatio)
        animator.scaleY(scaleRatio)
        animator.setDuration(200)
        animator.setListener(scaleUpListener)
        animator.start()
    }

    /**
     * Holds a fixed instance so scaleDown can attach the matching reset listener and the chain
     * continues.
     */
    private val scaleUpListener: ViewPropertyAnimatorListener = object : ViewPropertyAnimatorListenerAdapter() {
        override fun onAnimationEnd(view: View) {
            scaleDown(this@OvalProgressView)
        }
    }

    /**
     * Starting from step 0, fifteen grow-and-shrink pulses run. step is then set back to 0 so the
     * next scaleUp call runs a full set again.
     */
    private val scaleResetListener: ViewPropertyAnimatorListener = object : ViewPropertyAnimatorListenerAdapter() {
        override fun onAnimationEnd(view: View) {
            step++
            if (step < 15) {
                triggerScaleUp(this@OvalProgressView)
            } else {
                step = 0
                cancelScale(this@OvalProgressView)
            }
        }
    }
}
