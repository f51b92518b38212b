/*
 * Draws a draggable pill with a "more" button, a divider and a "close" button, placed by the left
 * and top margins of its MarginLayoutParams. onTouchEvent moves it by the finger's delta within
 * the screen bounds while dragging, snaps it to the nearer side edge on release, and treats a
 * quick release without movement as a click on whichever button's global rectangle holds the
 * finger. Sizes are fixed once in the companion: screenWidth is the shorter screen side and
 * screenHeight the longer, so landscape code swaps the two axes. screenOrientation, set by
 * onConfigurationChanged, picks which bounds and snap rules apply.
 */
package com.telteto.center.app.widget

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Configuration
import android.graphics.Rect
import android.os.Build
import android.util.AttributeSet
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout

import com.belsanex.base.notch.NotchUtil
import com.belsanex.base.util.Logger
import com.ixnobex.library.base.util.ScreenUtil
import com.telteto.center.app.R
import com.telteto.center.app.app.GameCenterApplication

class BrowserTopMenuView : LinearLayout {
    /**
     * Only PORTRAIT and LANDSCAPE have bounds and snap rules; any other value lets a drag go
     * unchecked at the far edges and skips snapping.
     */
    var screenOrientation = Configuration.ORIENTATION_PORTRAIT
    /**
     * Raw screen coordinates of the previous event; each ACTION_MOVE moves the view by the change
     * since then.
     */
    private var lastX = 0
    private var lastY = 0
    /**
     * Down time and position are used only for tap detection on ACTION_UP.
     */
    private var downTime: Long = 0
    private var downX = 0
    private var downY = 0
    /**
     * Invoked for a tap on the "more" button; a null callback makes the tap do nothing.
     */
    var mMoreClickCk: (() -> Unit)? = null
    var mCloseClickCk: (() -> Unit)? = null

    private var moreButton: ImageView? = null
    private var closeButton: ImageView? = null

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    /**
     * Builds the three children in code; setWillNotDraw(false) lets the view's own draw run.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        setWillNotDraw(false)
        orientation = HORIZONTAL
        gravity = Gravity.CENTER
        setBackgroundResource(R.drawable.shape_browser_top_menu_bg)

        val buttonSize = ScreenUtil.dp2px(context, 42.0f)
        val padding = ScreenUtil.dp2px(context, 10.0f)
        val leftPadding = ScreenUtil.dp2px(context, 8.0f)
        val dividerWidth = ScreenUtil.dp2px(context, 1.0f)
        val dividerHeight = ScreenUtil.dp2px(context, 18.0f)

        val more = ImageView(context)
        more.layoutParams = LayoutParams(buttonSize, buttonSize)
        more.setPadding(padding, 0, padding, 0)
        more.setImageResource(R.drawable.home_top_more)

        val divider = View(context)
        divider.layoutParams = LayoutParams(dividerWidth, dividerHeight)
        divider.setBackgroundResource(R.color.gray_4d)

        val close = ImageView(context)
        close.layoutParams = LayoutParams(buttonSize, buttonSize)
        close.setPadding(leftPadding, 0, padding, 0)
        close.setImageResource(R.drawable.home_top_close)

        // Children are added in order: more, divider, close.
        removeAllViews()
        moreButton = more
        addView(moreButton)
        addView(divider)
        closeButton = close
        addView(closeButton)
    }

    /**
     * Places the menu at the right edge near the top. At a 3x density (margin 24 px, menuWidth 252
     * px) on a 1080 px short side, leftMargin is 1080 - 24 - 252 = 804 and topMargin is 48.
     */
    fun alignToPortraitEdge() {
        val params = getLayoutParams() as ViewGroup.MarginLayoutParams
        params.topMargin = 2 * screenMargin
        params.leftMargin = (screenWidth - screenMargin) - menuWidth.toInt()
        // marginStart exists from API 17 and is given the same value as leftMargin.
        if (Build.VERSION.SDK_INT >= 17) {
            params.marginStart = (screenWidth - screenMargin) - menuWidth.toInt()
        }
        setLayoutParams(params)
    }

    /**
     * In landscape the longer side (screenHeight) is the horizontal extent.
     */
    fun alignToLandscapeEdge() {
        val params = getLayoutParams() as ViewGroup.MarginLayoutParams
        params.topMargin = 2 * screenMargin
        params.leftMargin = (screenHeight - screenMargin) - menuWidth.toInt()
        if (Build.VERSION.SDK_INT >= 17) {
            params.marginStart = (screenHeight - screenMargin) - menuWidth.toInt()
        }
        setLayoutParams(params)
    }

    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
        // Null configurations return after super, leaving position and orientation unchanged.
        if (newConfig == null) return

        Logger.debug("tag", "on configuration change. ori:${newConfig.orientation}")
        screenOrientation = newConfig.orientation

        // Orientations other than these two keep the old position.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            alignToLandscapeEdge()
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            alignToPortraitEdge()
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        // A null event is still reported as consumed.
        if (event == null) return true
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                lastX = event.rawX.toInt()
                lastY = event.rawY.toInt()
                downTime = System.currentTimeMillis()
                downX = lastX
                downY = lastY
            }
            MotionEvent.ACTION_MOVE -> {
                val x = event.rawX.toInt()
                val y = event.rawY.toInt()
                val dx = x - lastX
                val dy = y - lastY

                // The new place starts from the current laid-out left and top, not from the
                // margins.
                val newLeft = left + dx
                val newTop = top + dy

                // A move that would reach x or y 0 is dropped, but lastX and lastY still advance,
                // so the menu stays put and later moves count from the finger's new position.
                if (newLeft <= 0 || newTop <= 0) {
                    lastX = x
                    lastY = y
                    return true
                }
                if (screenOrientation == Configuration.ORIENTATION_PORTRAIT) {
                    // Portrait rejects a move whose right edge reaches the short side or whose
                    // bottom reaches the long side.
                    if (newLeft + menuWidth >= screenWidth || newTop + menuHeight >= screenHeight) {
                        lastX = x
                        lastY = y
                        return true
                    }
                } else if (screenOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                    // Same check with the axes swapped for landscape.
                    if (newLeft + menuWidth >= screenHeight || newTop + menuHeight >= screenWidth) {
                        lastX = x
                        lastY = y
                        return true
                    }
                }
                setPosition(newLeft, newTop)
                lastX = x
                lastY = y
            }
            MotionEvent.ACTION_UP -> {
                // Snapping reads the margins set by the last accepted move.
                val params = getLayoutParams() as ViewGroup.MarginLayoutParams
                val marginLeft = params.leftMargin
                val marginTop = params.topMargin

                // Extra left inset when the screen has a notch.
                val safeInset = if (NotchUtil.hasNotch(this)) {
                    3 * screenMargin
                } else {
                    0
                }

                // Snap to the nearer side edge once the finger is lifted.
                if (screenOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                    // The left half goes to the left edge. On a 2340 px long side, a leftMargin of
                    // 1000 is at most 1170, so the menu snaps to screenMargin plus the inset.
                    if (marginLeft <= screenHeight / 2) {
                        // Near the top or bottom it snaps into that corner; otherwise only the
                        // horizontal margin changes and the height is kept.
                        if (marginTop <= screenMargin) {
                            setPosition(screenMargin + safeInset, screenMargin)
                        } else if (marginTop >= screenWidth - menuHeight - screenMargin) {
                            setPosition(screenMargin + safeInset, screenWidth - menuHeight.toInt() - screenMargin)
                        } else {
                            setLeftPosition(screenMargin + safeInset)
                        }
                    } else {
                        // Right-edge position for landscape: long side minus menu width minus
                        // margin.
                        val alignedLeft = (screenHeight - menuWidth.toInt()) - screenMargin
                        if (marginTop <= screenMargin) {
                            setPosition(alignedLeft, screenMargin)
                        } else if (marginTop >= screenWidth - menuHeight - screenMargin) {
                            setPosition(alignedLeft, screenWidth - menuHeight.toInt() - screenMargin)
                        } else {
                            setLeftPosition(alignedLeft)
                        }
                    }
                } else if (screenOrientation == Configuration.ORIENTATION_PORTRAIT) {
                    if (marginLeft <= screenWidth / 2) {
                        if (marginTop <= screenMargin) {
                            setPosition(screenMargin, screenMargin)
                        } else if (marginTop >= screenHeight - menuHeight - screenMargin) {
                            setPosition(screenMargin, screenHeight - menuHeight.toInt() - screenMargin)
                        } else {
                            setLeftPosition(screenMargin)
                        }
                    } else {
                        // Right-edge position for portrait, the same value alignToPortraitEdge
                        // uses.
                        val alignedLeft = (screenWidth - menuWidth.toInt()) - screenMargin
                        if (marginTop <= screenMargin) {
                            setPosition(alignedLeft, screenMargin)
                        } else if (marginTop >= screenHeight - menuHeight - screenMargin) {
                            setPosition(alignedLeft, screenHeight - menuHeight.toInt() - screenMargin)
                        } else {
                            setLeftPosition(alignedLeft)
                        }
                    }
                }

                // A short tap without movement counts as a click on one of the buttons.
                if (System.currentTimeMillis() - downTime <= 150) {
                    // Movement of touchSlop or more on either axis cancels the click.
                    if (Math.abs(event.rawX.toInt() - downX) >= touchSlop || Math.abs(event.rawY.toInt() - downY) >= touchSlop) {
                        resetTouch()
                        return true
                    }

                    // Both the rectangle and rawX/rawY are in screen coordinates. Close is tested
                    // first, so it wins where the two rectangles meet.
                    val closeRect = Rect()
                    closeButton?.getGlobalVisibleRect(closeRect)
                    if (isInsideRect(event.rawX, event.rawY, closeRect)) {
                        resetTouch()
                        mCloseClickCk?.invoke()
                        return true
                    }

                    val moreRect = Rect()
                    moreButton?.getGlobalVisibleRect(moreRect)
                    if (isInsideRect(event.rawX, event.rawY, moreRect)) {
                        resetTouch()
                        mMoreClickCk?.invoke()
                        return true
                    }
                }

                resetTouch()
            }
        }
        // Every event is consumed, so touches never reach views below the menu.
        return true
    }

    /**
     * With downTime at 0, a later ACTION_UP with no ACTION_DOWN is far more than 150 ms past it,
     * so it cannot count as a click.
     */
    private fun resetTouch() {
        downTime = 0
        downY = 0
        downX = 0
    }

    /**
     * Sets both margins; the parent must give MarginLayoutParams or the cast throws.
     */
    private fun setPosition(x: Int, y: Int) {
        val params = getLayoutParams() as ViewGroup.MarginLayoutParams
        params.leftMargin = x
        if (Build.VERSION.SDK_INT >= 17) {
            params.marginStart = x
        }
        params.topMargin = y
        setLayoutParams(params)
    }

    private fun setLeftPosition(x: Int) {
        val params = getLayoutParams() as ViewGroup.MarginLayoutParams
        params.leftMargin = x
        if (Build.VERSION.SDK_INT >= 17) {
            params.marginStart = x
        }
        setLayoutParams(params)
    }

    companion object {
        /**
         * Computed once, from the application context, when the class is first used. menuWidth is
         * 84 dp and menuHeight 30 dp.
         */
        private var menuWidth: Float = ScreenUtil.dp2px(GameCenterApplication.getApplication(), 84.0f).toFloat()
        private var menuHeight: Float = ScreenUtil.dp2px(GameCenterApplication.getApplication(), 30.0f).toFloat()
        /**
         * Taking min and max makes these independent of the orientation at load time.
         */
        private val screenWidth = Math.min(ScreenUtil.getScreenWidth(GameCenterApplication.getApplication()),
                ScreenUtil.getScreenHeight(GameCenterApplication.getApplication()))
        private val screenHeight = Math.max(ScreenUtil.getScreenWidth(GameCenterApplication.getApplication()),
                ScreenUtil.getScreenHeight(GameCenterApplication.getApplication()))
        private val screenMargin = ScreenUtil.dp2px(GameCenterApplication.getApplication(), 8.0f)

        /**
         * The system's scaled touch slop: the smallest move in pixels that counts as a drag.
         */
        private val touchSlop: Int = ViewConfiguration.get(GameCenterApplication.getApplication()).scaledTouchSlop

        /**
         * All four bounds are inclusive. If a button is null its Rect stays all zero, so only the
         * point (0, 0) matches.
         */
        private fun isInsideRect(x: Float, y: Float, rect: Rect): Boolean {
            return x >= rect.left &&
                x <= rect.right &&
                y >= rect.top &&
                y <= rect.bottom
        }
    }
}
