// Stand-in for rtl-viewpager's com.duolingo.open.rtlviewpager.RtlViewPager (not served by any
// registry here): a plain androidx ViewPager, without the right-to-left page order.
package com.duolingo.open.rtlviewpager;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

public class RtlViewPager extends ViewPager {
    public RtlViewPager(Context context) {
        super(context);
    }

    public RtlViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
