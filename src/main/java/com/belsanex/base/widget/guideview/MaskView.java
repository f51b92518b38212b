/*
 * Draws the guide's dimming layer and places item views around one highlighted area. A caller sets
 * the paint, corner, paddings, style and overlay flag before calling setTargetRect, because that
 * call reads the paddings once to widen the area and then asks for a new layout and draw. onLayout
 * places each child against the widened rectangle. onDraw fills the view and then clears the
 * cut-out unless mOverlayTarget is set. isInTarget tests a point against that same widened
 * rectangle.
 */
package com.belsanex.base.widget.guideview;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;

/**
 * The guide's overlay: fills the window with mMaskPaint except a cut-out around the target (a
 * rounded rectangle or a circle, grown by the paddings), and lays out its children next to the
 * target as their {@link LayoutParams} say.
 */
public class MaskView extends ViewGroup {

    /**
     * Values for mStyle; onDraw draws a rounded rectangle for any value other than STYLE_CIRCLE.
     */
    public static final int STYLE_ROUND_RECT = 0;
    public static final int STYLE_CIRCLE = 1;

    /**
     * Where a child sits: {@link #targetAnchor} picks the target's side the child is placed
     * against, {@link #targetParentPosition} aligns it along that side, and offsetX/offsetY (in
     * pixels) move it from there.
     */
    public static class LayoutParams extends ViewGroup.LayoutParams {
        /**
         * Side of the target a child is placed against; ANCHOR_OVER centres the child on the
         * target, and any unknown value is laid out as ANCHOR_BOTTOM.
         */
        public static final int ANCHOR_LEFT = 0x01;
        public static final int ANCHOR_TOP = 0x02;
        public static final int ANCHOR_RIGHT = 0x03;
        public static final int ANCHOR_BOTTOM = 0x04;
        public static final int ANCHOR_OVER = 0x05;

        /**
         * Alignment along the anchor side: target's start edge, end edge or centre; unknown values
         * centre, and ANCHOR_OVER ignores it.
         */
        public static final int PARENT_START = 0x10;
        public static final int PARENT_CENTER = 0x20;
        public static final int PARENT_END = 0x30;

        public int targetAnchor = ANCHOR_BOTTOM;
        public int targetParentPosition = PARENT_CENTER;
        public int offsetX;
        public int offsetY;

        public LayoutParams() {
            super(WRAP_CONTENT, WRAP_CONTENT);
        }
    }

    public final Paint mMaskPaint = new Paint();
    public int mCorner;
    /**
     * Fallback for each side whose own padding is 0, so a side set to 0 gets mPadding rather than
     * no padding.
     */
    public int mPadding;
    public int mPaddingLeft;
    public int mPaddingTop;
    public int mPaddingRight;
    public int mPaddingBottom;
    public int mStyle = STYLE_ROUND_RECT;
    public boolean mOverlayTarget;

    /**
     * Target after padding, in this view's coordinates; it stays empty until setTargetRect runs,
     * and while empty no cut-out is drawn.
     */
    private final RectF mTargetRect = new RectF();
    private final RectF mChildRect = new RectF();
    /**
     * CLEAR mode sets every pixel this paint covers to transparent, which punches the cut-out.
     */
    private final Paint mEraser = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MaskView(Activity activity) {
        super(activity);
        setWillNotDraw(false);
        // Focusable in touch mode, so requestFocus in onAttachedToWindow can succeed even while
        // the user is touching the screen.
        setFocusable(true);
        setFocusableInTouchMode(true);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        mMaskPaint.setColor(Color.BLACK);
        mEraser.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    }

    /**
     * Sets the highlighted area (in this view's coordinates) and grows it by the paddings.
     */
    public void setTargetRect(Rect rect) {
        mTargetRect.set(rect);
        // Example: rect left 100, mPadding 8 and mPaddingLeft 0 give left 92; with mPaddingLeft 20
        // it is 80, and mPadding is ignored on that side.
        mTargetRect.left -= mPaddingLeft != 0 ? mPaddingLeft : mPadding;
        mTargetRect.top -= mPaddingTop != 0 ? mPaddingTop : mPadding;
        mTargetRect.right += mPaddingRight != 0 ? mPaddingRight : mPadding;
        mTargetRect.bottom += mPaddingBottom != 0 ? mPaddingBottom : mPadding;
        requestLayout();
        invalidate();
    }

    boolean isInTarget(float x, float y) {
        return mTargetRect.contains(x, y);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Focused so the guide's key listener gets back presses.
        requestFocus();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes the offered size whatever the mode; children may grow up to it but pick their own
        // size.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        int childWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST);
        int childHeightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(childWidthSpec, childHeightSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            ViewGroup.LayoutParams params = child.getLayoutParams();
            // A child with plain layout params gets the defaults: placed below the target and
            // centred.
            LayoutParams lp = params instanceof LayoutParams ? (LayoutParams) params : new LayoutParams();
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            switch (lp.targetAnchor) {
                case LayoutParams.ANCHOR_LEFT:
                    mChildRect.right = mTargetRect.left;
                    // Example: target left 92 and child width 60 give the child 32..92, touching
                    // the target's left edge.
                    mChildRect.left = mChildRect.right - w;
                    alignVertically(lp.targetParentPosition, h);
                    break;
                case LayoutParams.ANCHOR_TOP:
                    mChildRect.bottom = mTargetRect.top;
                    mChildRect.top = mChildRect.bottom - h;
                    alignHorizontally(lp.targetParentPosition, w);
                    break;
                case LayoutParams.ANCHOR_RIGHT:
                    mChildRect.left = mTargetRect.right;
                    mChildRect.right = mChildRect.left + w;
                    alignVertically(lp.targetParentPosition, h);
                    break;
                case LayoutParams.ANCHOR_OVER:
                    // Centred on the target; targetParentPosition is not read here.
                    mChildRect.left = mTargetRect.centerX() - w / 2f;
                    mChildRect.top = mTargetRect.centerY() - h / 2f;
                    mChildRect.right = mChildRect.left + w;
                    mChildRect.bottom = mChildRect.top + h;
                    break;
                case LayoutParams.ANCHOR_BOTTOM:
                default:
                    mChildRect.top = mTargetRect.bottom;
                    mChildRect.bottom = mChildRect.top + h;
                    alignHorizontally(lp.targetParentPosition, w);
                    break;
            }
            // Example: bottom anchor, centred, target 92..228 with bottom 208, child 80×40: left =
            // 160 − 40 = 120, giving 120,208..200,248; offsetY 10 moves it to 218..258.
            mChildRect.offset(lp.offsetX, lp.offsetY);
            child.layout((int) mChildRect.left, (int) mChildRect.top,
                    (int) mChildRect.right, (int) mChildRect.bottom);
        }
    }

    /**
     * Places a child on a top or bottom anchor: start lines up the left edges, end lines up the
     * right edges, and anything else centres it.
     */
    private void alignHorizontally(int position, int w) {
        switch (position) {
            case LayoutParams.PARENT_START:
                mChildRect.left = mTargetRect.left;
                break;
            case LayoutParams.PARENT_END:
                mChildRect.left = mTargetRect.right - w;
                break;
            case LayoutParams.PARENT_CENTER:
            default:
                mChildRect.left = mTargetRect.centerX() - w / 2f;
                break;
        }
        mChildRect.right = mChildRect.left + w;
    }

    /**
     * Same for a left or right anchor, lining up top edges, bottom edges or centres.
     */
    private void alignVertically(int position, int h) {
        switch (position) {
            case LayoutParams.PARENT_START:
                mChildRect.top = mTargetRect.top;
                break;
            case LayoutParams.PARENT_END:
                mChildRect.top = mTargetRect.bottom - h;
                break;
            case LayoutParams.PARENT_CENTER:
            default:
                mChildRect.top = mTargetRect.centerY() - h / 2f;
                break;
        }
        mChildRect.bottom = mChildRect.top + h;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Drawn on a layer so the cut-out clears the mask only, not what lies below the view.
        int layer = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
        // Children draw after onDraw, so they sit on top of this fill.
        canvas.drawPaint(mMaskPaint);
        if (!mOverlayTarget && !mTargetRect.isEmpty()) {
            if (mStyle == STYLE_CIRCLE) {
                // Radius is half the larger side, so a 136×60 target gets radius 68 and the circle
                // reaches past its shorter sides.
                canvas.drawCircle(mTargetRect.centerX(), mTargetRect.centerY(),
                        Math.max(mTargetRect.width(), mTargetRect.height()) / 2f, mEraser);
            } else {
                canvas.drawRoundRect(mTargetRect, mCorner, mCorner, mEraser);
            }
        }
        // Restoring composites the layer, cut-out included, onto the canvas.
        canvas.restoreToCount(layer);
    }
}
