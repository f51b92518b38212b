/*
 * A FrameLayout for native ads that lets the hosting code register one action listener and
 * notifies it when an action or click is triggered.
 */
package com.ixnobex.feature.ad.mediator.publish;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class NativeAdView extends FrameLayout {
    private OnAdActionListener actionListener;

    public NativeAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NativeAdView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Both trigger methods call the same onAdAction callback and do nothing if no listener is set;
     * passing null to the setter clears it.
     */
    public final void triggerAction() {
        if (actionListener != null) {
            actionListener.onAdAction();
        }
    }

    public final void triggerClick() {
        if (actionListener != null) {
            actionListener.onAdAction();
        }
    }

    public void setOnAdActionListener(OnAdActionListener listener) {
        this.actionListener = listener;
    }

    public interface OnAdActionListener {
        void onAdAction();
    }
}
