/*
 * A FrameLayout for ad media that reads a corner radius and an optional maximum height from its
 * XML attributes and caps its measured height to that maximum.
 */
package com.ixnobex.feature.ad.mediator.publish;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MediaView extends FrameLayout {

    private int maxHeight = -1;
    private int cornerRadius = 0;

    public MediaView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MediaView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Index 0 of the attribute array is read as the corner radius and index 1 as the max
        // height; absent attributes keep the defaults 0 and -1, and -1 disables the cap.
        TypedArray ta = context.obtainStyledAttributes(attrs, new int[]{2130968816, 2130969155}, defStyleAttr, 0);
        cornerRadius = ta.getDimensionPixelSize(0, cornerRadius);
        maxHeight = ta.getDimensionPixelOffset(1, maxHeight);
        ta.recycle();
    }

    public int getCornerRadius() {
        return cornerRadius;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 只在这个View设置了最大高度且比当前要求测量的高度小时才会生效，
        // 例如高度设为按屏幕高度半屏自适应，这时maxHeight比高度小，此时会calculate
        if (maxHeight > 0) {
            int heighMode =  MeasureSpec.getMode(heightMeasureSpec);
            int heightSize = MeasureSpec.getSize(heightMeasureSpec);
            // Only the size is clamped and the parent's mode is kept: an offered 1200px with
            // maxHeight 800 becomes 800 in the same mode, while 500 stays 500.
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(heightSize > maxHeight ? maxHeight : heightSize, heighMode));
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
