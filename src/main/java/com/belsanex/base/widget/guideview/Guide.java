package com.belsanex.base.widget.guideview;

import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;

/**
 * A guide on screen: its MaskView covers the window except the highlighted target and shows the
 * guide's items. It closes by dismiss(), or by a tap or back when mConfiguration.mAutoDismiss is
 * set. Swipes and taps on the target go to the builder's listeners. With ignoreTouch set, touches
 * on the mask are swallowed and do nothing.
 */
public class Guide implements View.OnKeyListener, View.OnTouchListener {

    /**
     * A swipe shorter than this (in dp) is a tap.
     */
    private static final int SLIDE_THRESHOLD_DP = 30;

    /**
     * Tells the visibility listener the guide is shown once the enter animation has ended.
     */
    public static class GuideAnimationListener implements Animation.AnimationListener {
        private final Guide mGuide;

        public GuideAnimationListener(Guide guide) {
            mGuide = guide;
        }

        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            if (mGuide.mOnVisibilityChangedListener != null) {
                mGuide.mOnVisibilityChangedListener.onShown();
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    }

    public GuideBuilder.Configuration mConfiguration;

    public GuideItem[] mComponents;

    public MaskView mMaskView;

    public GuideBuilder.OnVisibilityChangedListener mOnVisibilityChangedListener;

    public GuideBuilder.OnSlideListener mOnSlideListener;

    public GuideBuilder.OnTargetClickListener mOnTargetClickListener;

    public boolean ignoreTouch;

    private float mStartY;

    /**
     * Removes the mask and tells the visibility listener. Does nothing if the mask is not shown.
     */
    public void dismiss() {
        if (mMaskView == null) {
            return;
        }
        ViewGroup parent = (ViewGroup) mMaskView.getParent();
        if (parent == null) {
            return;
        }
        parent.removeView(mMaskView);
        GuideBuilder.OnVisibilityChangedListener listener = mOnVisibilityChangedListener;
        mMaskView.removeAllViews();
        mMaskView = null;
        mConfiguration = null;
        mComponents = null;
        mOnVisibilityChangedListener = null;
        mOnSlideListener = null;
        mOnTargetClickListener = null;
        if (listener != null) {
            listener.onDismiss();
        }
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_BACK || event.getAction() != KeyEvent.ACTION_UP) {
            return false;
        }
        if (mConfiguration != null && mConfiguration.mAutoDismiss) {
            dismiss();
            return true;
        }
        return mConfiguration == null || !mConfiguration.mOutsideTouchable;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (ignoreTouch) {
            return true;
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            mStartY = event.getY();
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            float threshold = SLIDE_THRESHOLD_DP * v.getResources().getDisplayMetrics().density;
            float dy = event.getY() - mStartY;
            if (mOnSlideListener != null && Math.abs(dy) > threshold) {
                mOnSlideListener.onSlideListener(
                        dy < 0 ? GuideBuilder.SlideState.UP : GuideBuilder.SlideState.DOWN);
            } else if (mOnTargetClickListener != null && mMaskView != null
                    && mMaskView.isInTarget(event.getX(), event.getY())) {
                mOnTargetClickListener.onTargetClick();
            }
            if (mConfiguration != null && mConfiguration.mAutoDismiss) {
                dismiss();
            }
        }
        return true;
    }
}
