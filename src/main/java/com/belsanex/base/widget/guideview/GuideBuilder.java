package com.belsanex.base.widget.guideview;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects what a guide shows: the target, the mask's look and the items placed next to the
 * target. Its state moves into one Guide, after which mBuilt is set and it cannot be used again.
 */
public class GuideBuilder {

    public interface OnVisibilityChangedListener {
        void onShown();

        void onDismiss();
    }

    public enum SlideState {
        UP, DOWN
    }

    /**
     * Told when the user swipes up or down on the mask.
     */
    public interface OnSlideListener {
        void onSlideListener(SlideState state);
    }

    /**
     * Told when the user taps inside the highlighted target.
     */
    public interface OnTargetClickListener {
        void onTargetClick();
    }

    /**
     * How the mask looks and behaves.
     */
    public static class Configuration {
        /** The highlighted view; when null, the view with mTargetViewId is looked up. */
        public android.view.View mTargetView;
        public int mTargetViewId = -1;
        /** Colour resource of the mask. */
        public int mMaskColorId = android.R.color.black;
        /** Mask alpha, 0..255. */
        public int mAlpha = 255;
        /** Corner radius of the cut-out, in pixels. */
        public int mCorner;
        /** Extra space around the target; the per-side paddings win where set. */
        public int mPadding;
        public int mPaddingLeft;
        public int mPaddingTop;
        public int mPaddingRight;
        public int mPaddingBottom;
        /** MaskView.STYLE_ROUND_RECT or MaskView.STYLE_CIRCLE. */
        public int mGraphStyle = MaskView.STYLE_ROUND_RECT;
        /** When true the target is covered by the mask too. */
        public boolean mOverlayTarget;
        /** When true a tap or back closes the guide. */
        public boolean mAutoDismiss = true;
        /** When true (with mAutoDismiss) touches pass through the mask. */
        public boolean mOutsideTouchable;
        /** Animation played when the mask appears; -1 for none. */
        public int mEnterAnimationId = -1;
    }

    public boolean mBuilt;

    public List<GuideItem> mComponents = new ArrayList<>();

    public Configuration mConfiguration = new Configuration();

    public OnVisibilityChangedListener mOnVisibilityChangedListener;

    public OnSlideListener mOnSlideListener;

    public OnTargetClickListener mOnTargetClickListener;
}
