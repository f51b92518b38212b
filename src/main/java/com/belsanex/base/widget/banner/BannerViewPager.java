/*
 * Shows a horizontally paged banner whose pages come from a PageEventListener, with optional
 * endless cycling, auto-scrolling and scaled side pages. build must be called first: it stores
 * width and page count, sizes the pager and its padding in initControl, creates the auto-scroll
 * handler and the reflected DurationScroller, installs BannerViewPagerAdapter and picks the first
 * index. In cycle mode the adapter reports Integer.MAX_VALUE pages, and every position handed to
 * the listener is reduced modulo the page count. Auto-scroll is a Handler message that re-posts
 * itself; it is paused and resumed by window visibility, screen state and touches.
 * dispatchTouchEvent decides at the first and last index whether the parent may take the gesture.
 */
package com.belsanex.base.widget.banner;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.RelativeLayout;
import android.widget.Scroller;

import androidx.core.view.ViewCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.duolingo.open.rtlviewpager.RtlViewPager;
import com.belsanex.base.util.Logger;
import com.belsanex.base.util.PackageUtil;
import com.tencent.bugly.crashreport.CrashReport;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;

public class BannerViewPager extends RtlViewPager {
    private static final String TAG = "BannerViewPager";

    public static final int AUTO_SCROLL_MODE_LEFT = 0;
    public static final int AUTO_SCROLL_MODE_RIGHT = 1;
    public static final long DEFAULT_AUTO_SCROLL_INTERVAL = 5000;

    /** 页面最大值(Integer.MAX_VALUE) **/
    private static final int PAGE_MAX_COUNT = Integer.MAX_VALUE;
    /** 页面循环时，初次展示索引的最小值 **/
    private static final int PAGE_CYCLE_MODE_FIRST_SHOW_MIN_INDEX = 1000;
    /** 页面宽度和ViewPager宽度的比 **/
    private static final float PAGE_ITEM_WIDTH_RATIO = 1f;
    /** 页面高度和页面宽度的比 **/
    private static final float PAGE_ITEM_HEIGHT_RATIO = 0.5945946f;
    /**
     * 页面间X轴的间距
     */
    public static final float PAGER_ITEM_MARGIN = 16.f;
    /**
     * 页面左右页面间的间距
     */
    public static final float TAB_PAGE_PADDING = 16.f;
    /**
     * Static, so one value is shared by every BannerViewPager and setPageItemMargin changes it for
     * all instances. A new value only reaches an existing pager's layout the next time build runs
     * initControl; getPagerAdaptHeight reads it too.
     */
    private static float PAGE_ITEM_MARGIN = PAGER_ITEM_MARGIN;
    /**
     * 首页页面留白
     */
    public static final float HOME_PAGE_PADDING = 0.f;

    /**
     * The only message code AutoScrollHandler acts on; removing it before sending keeps at most
     * one scroll tick pending.
     */
    private static final int MSG_AUTO_SCROLL = 0;
    /** View缓存页面数 **/
    private static final int PAGE_CACHE_MAX_COUNT = 2;

    public static final int SLIDE_BORDER_MODE_NONE = 0;
    /** 到达边界后循环滑动 **/
    public static final int SLIDE_BORDER_MODE_CYCLE = 1;
    /** 如果可能，到达边界后滑动给父View处理 **/
    public static final int SLIDE_BORDER_MODE_TO_PARENT = 2;

    /** 页面距父容器留白 **/
    private float mPagePadding = HOME_PAGE_PADDING;
    /** 页面自动滚动方向 **/
    private int mDirection = AUTO_SCROLL_MODE_RIGHT;
    /** 边界处理模式 **/
    private int mSlideBorderMode = SLIDE_BORDER_MODE_CYCLE;
    /** 是否支持循环页面 **/
    private boolean mIsCycleMode = true;
    /** Touch按下时，是否停止页面自动滚动 **/
    private boolean mStopScrollWhenTouch = true;

    private int mPagerWidth;
    private int mPagerHeight;
    private float mPagerItemWidth;
    /**
     * Padding on one side divided by the page item width. The page transformer subtracts it from
     * each page position so the centred page sits near 0; it stays 0 until initControl runs, which
     * leaves the transformer inert.
     */
    private float mPagerWidthOffsetRatio;
    /**
     * Divisor for getRealPosition, so it must be positive before cycle-mode positions are mapped,
     * which build enforces.
     */
    private int mPageCount;
    /** 是否支持边界页面切换动画 **/
    private boolean mIsBorderAnimation = true;
    /**
     * Null until build succeeds with the reflection step; scrollOnce returns early while it is
     * null.
     */
    private DurationScroller mPagerDurationScroller;
    /** 自动滚动间页面切换时长 **/
    private int mAutoScrollActionDuration = 500;
    /** 滑动间页面切换时长 **/
    private int mSwipeScrollActionDuration = 500;
    /** 是否正在自动滚动 **/
    private boolean mIsAutoScroll;
    /** 是否处于自动滚动暂停状态 **/
    private boolean mIsPauseAutoScroll;
    /** View是否可见 **/
    private boolean mIsWindowVisible;
    /** Touch事件是否已停止滚动 **/
    private boolean mIsStopByTouch;
    /** 自动滚动间隔 **/
    private long mAutoScrollInterval = DEFAULT_AUTO_SCROLL_INTERVAL;
    /**
     * X of the last ACTION_DOWN; dispatchTouchEvent compares the current X with it to tell the
     * drag direction at the border pages.
     */
    private float mTouchDownX;
    private float mLastTouchX;
    private float mLastTouchY;

    private PageEventListener mPageEventListener;
    private AutoScrollHandler mAutoScrollHandler;

    public BannerViewPager(Context context) {
        super(context);
    }

    public BannerViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPagePadding(float pagePadding) {
        this.mPagePadding = pagePadding;
    }

    public void setDirection(int direction) {
        this.mDirection = direction;
    }

    public void setSlideBorderMode(int slideBorderMode) {
        this.mSlideBorderMode = slideBorderMode;
        // NONE also turns cycle mode off, so cycle mode is on only for SLIDE_BORDER_MODE_CYCLE.
        this.mIsCycleMode = this.mSlideBorderMode == SLIDE_BORDER_MODE_CYCLE;
    }

    public void setCycleMode(boolean isCycleMode) {
        this.mIsCycleMode = isCycleMode;
        // Turning cycle mode off selects TO_PARENT rather than NONE; setSlideBorderMode must be
        // called afterwards to get NONE.
        this.mSlideBorderMode = this.mIsCycleMode ? SLIDE_BORDER_MODE_CYCLE : SLIDE_BORDER_MODE_TO_PARENT;
    }

    public void setStopScrollWhenTouch(boolean stopScrollWhenTouch) {
        this.mStopScrollWhenTouch = stopScrollWhenTouch;
    }

    public void setBorderAnimation(boolean enable) {
        this.mIsBorderAnimation = enable;
    }

    public void setAutoScrollActionDuration(int duration) {
        this.mAutoScrollActionDuration = duration;
    }

    public void setSwipeScrollActionDuration(int duration) {
        this.mSwipeScrollActionDuration = duration;
    }

    public void setAutoScrollInterval(long autoScrollInterval) {
        this.mAutoScrollInterval = autoScrollInterval;
    }

    public void setPageItemMargin(float margin) {
        PAGE_ITEM_MARGIN = margin;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // VISIBLE resumes only a scroll that pauseAutoScrollIfNeeded paused. INVISIBLE just clears
        // the visibility flag and leaves any pending tick queued, while GONE pauses.
        switch (visibility) {
            case VISIBLE:
                mIsWindowVisible = true;
                reStartAutoScrollIfNeeded();
                break;
            case INVISIBLE:
                mIsWindowVisible = false;
                break;
            case GONE:
                mIsWindowVisible = false;
                pauseAutoScrollIfNeeded();
                break;
        }
    }

    @Override
    public void onScreenStateChanged(int screenState) {
        super.onScreenStateChanged(screenState);
        // Screen on/off is ignored while the window is not visible, so a banner hidden with GONE
        // is not restarted by the screen turning on.
        if (!mIsWindowVisible) {
            return;
        }
        switch (screenState) {
            case SCREEN_STATE_ON:
                reStartAutoScrollIfNeeded();
                break;
            case SCREEN_STATE_OFF:
                pauseAutoScrollIfNeeded();
                break;
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // stopAutoScroll leaves mIsPauseAutoScroll unchanged, so a detach by itself does not mark
        // the scroll as paused.
        stopAutoScroll();
    }

    public static int getPagerAdaptHeight(int pagerWidth, Context context) {
        // Uses HOME_PAGE_PADDING instead of an instance's mPagePadding, so it agrees with
        // mPagerHeight only while that padding is left at its default. Returns 0 for a
        // non-positive width or a null context.
        return (pagerWidth <= 0 || context == null) ? 0
                : (int) ((pagerWidth - 2 * (PackageUtil.dp2px(HOME_PAGE_PADDING, context) + PackageUtil.dp2px(PAGE_ITEM_MARGIN, context))) * PAGE_ITEM_HEIGHT_RATIO);
    }

    private void initControl() {
        // Without a width nothing is sized and no handler or scroller is created, which leaves
        // auto-scroll inert.
        if (mPagerWidth <= 0) {
            return;
        }

        // 页面宽度依赖ViewPager宽度
        int totalPadding = PackageUtil.dp2px(mPagePadding, getContext()) + PackageUtil.dp2px(PAGE_ITEM_MARGIN, getContext());
        // Example: width 1080 and padding plus margin converting to 48 px give item width 1080 -
        // 96 = 984, offset ratio 48 / 984 ≈ 0.049 and height 984 * 0.5945946 ≈ 585.
        mPagerItemWidth = mPagerWidth * PAGE_ITEM_WIDTH_RATIO - 2 * totalPadding;
        mPagerWidthOffsetRatio = totalPadding * 1.f / mPagerItemWidth;
        mPagerHeight = (int) (mPagerItemWidth * PAGE_ITEM_HEIGHT_RATIO);

        // 由侦听器提供布局参数
        if (mPageEventListener != null) {
            ViewGroup.LayoutParams layoutParams = mPageEventListener.createLayoutParams(mPagerWidth, mPagerHeight);
            // The listener's params replace the pager's own, so the height it derives from
            // mPagerHeight decides the banner height.
            setLayoutParams(layoutParams);
        }

        // 前后页面展示
        setClipToPadding(false);
        // Equal side padding with clipToPadding off lets the neighbouring pages show in the
        // padding strips on both sides of the centred page.
        setPadding(totalPadding, 0, totalPadding, 0);
        // Created only here, so startAutoScroll, stopAutoScroll and sendAutoScrollMessage have no
        // effect before build.
        mAutoScrollHandler = new AutoScrollHandler(this);
        this.setViewPagerScroller();
        // The gap between pages is fixed here in dp and does not follow PAGE_ITEM_MARGIN.
        setPageMargin(PackageUtil.dp2px(17.f, getContext()));
        setOnPageChangeListener(mOnPageChangeListener);
        setPageTransformer(true, mPageTransformer);
    }

    private int getRealPosition(int position) {
        // Example: with 3 pages, adapter position 1004 maps to 1004 % 3 = 2. Outside cycle mode
        // the adapter positions already are real indexes.
        return this.mIsCycleMode ? position % mPageCount : position;
    }

    public void build(int pagerWidth, int pageCount, PageEventListener listener) {
        // A non-positive width or count, or a missing listener, makes build a no-op with nothing
        // initialised.
        if (pagerWidth <= 0 || pageCount <= 0 || listener == null) {
            return;
        }
        this.mPagerWidth = pagerWidth;
        this.mPageCount = pageCount;
        this.mPageEventListener = listener;
        this.initControl();
        setAdapter(new BannerViewPagerAdapter());
        setOffscreenPageLimit(PAGE_CACHE_MAX_COUNT);
        int firstShowIndex = 0;
        // Starting deep inside the cycle range lets the user swipe backwards from the start. With
        // 3 pages: 3 + 1000 = 1003, minus 1003 % 3 = 1 gives 1002, and 1002 % 3 = 0. With 1500
        // pages the count itself, 1500, is used. Without cycling the first index is 0.
        if (this.mIsCycleMode) {
            firstShowIndex = this.mPageCount;
            if (firstShowIndex < PAGE_CYCLE_MODE_FIRST_SHOW_MIN_INDEX) {
                // 对齐到页面数的整数倍，使初次展示第0页
                firstShowIndex += PAGE_CYCLE_MODE_FIRST_SHOW_MIN_INDEX;
                firstShowIndex -= firstShowIndex % this.mPageCount;
            }
        }
        setCurrentItem(firstShowIndex);
    }

    private int getAdapterDataCount() {
        PagerAdapter pagerAdapter = this.getAdapter();
        return pagerAdapter == null ? 0 : pagerAdapter.getCount();
    }

    public void scrollOnce() {
        try {
            int adapterDataCount = this.getAdapterDataCount();
            // With zero or one adapter page there is nowhere to move.
            if (adapterDataCount <= 1) {
                return;
            }
            if (mPagerDurationScroller == null) {
                return;
            }

            // ViewPager starts its smooth scroll inside setCurrentItem, and the scroller reads
            // this field then. So the auto duration applies to this step only, and the swipe
            // duration is restored after it. Until the first call, swipes use the scroller's
            // initial 1000.
            mPagerDurationScroller.duration = mAutoScrollActionDuration;
            int currentItem = getCurrentItem();

            currentItem = mDirection == AUTO_SCROLL_MODE_LEFT ? currentItem - 1 : currentItem + 1;
            // Past either end the pager wraps to the other end only in cycle mode. Without it the
            // step is dropped, so a non-cycling banner stays on its end page while ticks keep
            // firing.
            if (currentItem < 0) {
                if (mIsCycleMode) {
                    setCurrentItem(adapterDataCount - 1, mIsBorderAnimation);
                }
            } else if (currentItem >= adapterDataCount) {
                if (mIsCycleMode) {
                    setCurrentItem(0, mIsBorderAnimation);
                }
            } else {
                setCurrentItem(currentItem, true);
            }
            mPagerDurationScroller.duration = mSwipeScrollActionDuration;
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    private void sendAutoScrollMessage(long delay) {
        if (mAutoScrollHandler == null) {
            return;
        }
        // Removing first keeps a single pending tick however often this is called.
        mAutoScrollHandler.removeMessages(MSG_AUTO_SCROLL);
        mAutoScrollHandler.sendEmptyMessageDelayed(MSG_AUTO_SCROLL, delay);
    }

    public synchronized void startAutoScroll(long delayed) {
        // Stopping first clears any pending tick so restarts never stack. mIsAutoScroll is set
        // only when there are at least two pages.
        stopAutoScroll();
        if (getAdapterDataCount() <= 1) {
            return;
        }
        mIsAutoScroll = true;
        sendAutoScrollMessage(delayed);
    }

    public void startAutoScroll() {
        startAutoScroll(mAutoScrollInterval);
    }

    public void reStartAutoScrollIfNeeded() {
        // Resumes only a scroll that pauseAutoScrollIfNeeded stopped, and waits a full interval
        // before the first step.
        if (this.mIsPauseAutoScroll) {
            mIsPauseAutoScroll = false;
            startAutoScroll();
        }
    }

    public void pauseAutoScrollIfNeeded() {
        // A pause is recorded only for a running scroll, so a banner that was never started is not
        // started by a later restart.
        if (this.mIsAutoScroll) {
            mIsPauseAutoScroll = true;
            stopAutoScroll();
        }
    }

    public void stopAutoScroll() {
        if (mAutoScrollHandler == null) {
            return;
        }
        // Clears mIsAutoScroll but not mIsPauseAutoScroll, so a recorded pause survives an
        // explicit stop.
        mIsAutoScroll = false;
        mAutoScrollHandler.removeMessages(MSG_AUTO_SCROLL);
    }

    /**
     * Touch按下时停止自动滚动，抬起或取消时恢复
     */
    private synchronized void stopScrollWhenTouchIfNeeded(int downAction) {
        // ACTION_DOWN stops only a running scroll and marks it, so UP or CANCEL restarts only what
        // a touch stopped; other actions are ignored.
        if (mStopScrollWhenTouch) {
            if (downAction == MotionEvent.ACTION_DOWN && mIsAutoScroll) {
                mIsStopByTouch = true;
                stopAutoScroll();
            } else if ((downAction == MotionEvent.ACTION_UP || downAction == MotionEvent.ACTION_CANCEL)
                    && mIsStopByTouch) {
                mIsStopByTouch = false;
                startAutoScroll();
            }
        }
    }

    /**
     * AutoScrollHandler(弱引用持有ViewPager)
     */
    static final class AutoScrollHandler extends Handler {
        /**
         * The weak reference lets a pager that is no longer used be collected while a delayed tick
         * is still queued; once it is cleared, ticks just stop.
         */
        private final WeakReference<BannerViewPager> pagerRef;

        public AutoScrollHandler(BannerViewPager viewPager) {
            this.pagerRef = new WeakReference<>(viewPager);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == MSG_AUTO_SCROLL) {
                BannerViewPager pager = pagerRef.get();
                if (pager == null) {
                    return;
                }
                // Each tick scrolls once and queues the next after the current interval, so the
                // loop runs until stopAutoScroll removes the message.
                pager.scrollOnce();
                pager.sendAutoScrollMessage(pager.mAutoScrollInterval);
            }
        }
    }

    /**
     * 将DurationScroller设置给ViewPager(为了控制切换速度)
     */
    private void setViewPagerScroller() {
        try {
            // Replaces ViewPager's private scroller through reflection and reuses its static
            // interpolator, hence get(null), so the motion curve is unchanged. If a field is
            // missing, the exception is logged and mPagerDurationScroller stays null.
            Field scrollerField = ViewPager.class.getDeclaredField("mScroller");
            scrollerField.setAccessible(true);
            Field interpolatorField = ViewPager.class.getDeclaredField("sInterpolator");
            interpolatorField.setAccessible(true);

            mPagerDurationScroller = new DurationScroller(getContext(),
                    (Interpolator) interpolatorField.get(null));
            scrollerField.set(this, mPagerDurationScroller);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    public final class DurationScroller extends Scroller {
        /**
         * Used in place of the duration ViewPager computes; scrollOnce switches it between the
         * auto and swipe durations.
         */
        int duration = 1000;

        public DurationScroller(Context context, Interpolator interpolator) {
            super(context, interpolator);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            try {
                // The duration argument is ignored in favour of the field, and any throwable is
                // logged and reported rather than propagated.
                super.startScroll(startX, startY, dx, dy, this.duration);
            } catch (Throwable e) {
                Logger.logException(e);
                CrashReport.postCatchedException(e);
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int downAction = ev.getAction();
        float touchX = ev.getX();
        float touchY = ev.getY();
        // Runs before the pager sees the event, so a touch stops auto-scroll even if a parent
        // later intercepts the gesture.
        stopScrollWhenTouchIfNeeded(downAction);
        if (downAction == MotionEvent.ACTION_DOWN) {
            mTouchDownX = touchX;
        }
        // Border test: index 0 with the finger at or right of the down point, or the last index
        // with the finger at or left of it, so a touch that has not moved horizontally also
        // matches. In cycle mode the last index is Integer.MAX_VALUE - 1.
        if (mSlideBorderMode == SLIDE_BORDER_MODE_CYCLE || mSlideBorderMode == SLIDE_BORDER_MODE_TO_PARENT) {
            int adapterDataCount = getAdapterDataCount();
            int maxPageCount = adapterDataCount - 1;
            int currentIndex = getCurrentItem();
            if (currentIndex == 0 && mTouchDownX <= touchX || (currentIndex == maxPageCount && mTouchDownX >= touchX)) {
                // 某些情况下允许父View消费事件
                if (mSlideBorderMode == SLIDE_BORDER_MODE_TO_PARENT) {
                    // Passing false lets the parent intercept, so an enclosing scroller can take
                    // over a drag past the edge.
                    this.requestDisallowInterceptTouchEventInParent(false);
                } else {
                    // maxPageCount - currentIndex maps 0 to the last index and the last index to
                    // 0; with 5 pages, index 0 goes to 4. Afterwards the parent is kept from
                    // intercepting.
                    if (adapterDataCount > 1) {
                        // 跳到另一端的边界页面
                        setCurrentItem(maxPageCount - currentIndex, mIsBorderAnimation);
                    }
                    this.requestDisallowInterceptTouchEventInParent(true);
                }
            }
        }

        mLastTouchX = touchX;
        mLastTouchY = touchY;

        try {
            // An IndexOutOfBoundsException from the pager's own handling is logged, and the event
            // is reported as unhandled.
            return super.dispatchTouchEvent(ev);
        } catch (IndexOutOfBoundsException ex) {
            Logger.logException(ex);
        }
        return false;
    }

    /**
     * 请求父View是否拦截Touch事件
     * @param isAllow requestDisallowInterceptTouchEvent
     */
    private void requestDisallowInterceptTouchEventInParent(boolean isAllow) {
        try {
            // The argument goes straight to requestDisallowInterceptTouchEvent, so true blocks
            // parent interception. A missing parent throws, and that is logged.
            this.getParent().requestDisallowInterceptTouchEvent(isAllow);
        } catch (Exception exception) {
            Logger.logException(exception);
        }
    }

    /**
     * The listener supplies page content and layout. Every position it receives is a real page
     * index produced by getRealPosition.
     */
    public interface PageEventListener {
        PageItem createItemHolder();

        void onPageClick(int position);

        void onPageItemDestroyed(PageItem item);

        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onPageScrollStateChanged(int state);

        void onPageSelected(int position);

        /**
         * Called during build with the pager width and the computed item height.
         */
        ViewGroup.LayoutParams createLayoutParams(int pagerWidth, int pagerHeight);
    }

    private final OnPageChangeListener mOnPageChangeListener = new OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Positions are mapped before forwarding; offset and pixel values pass through
            // unchanged.
            if (mPageEventListener != null) {
                mPageEventListener.onPageScrolled(getRealPosition(position), positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            if (mPageEventListener != null) {
                mPageEventListener.onPageSelected(getRealPosition(position));
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (mPageEventListener != null) {
                mPageEventListener.onPageScrollStateChanged(state);
            }
        }
    };

    /**
     * 两侧页面缩放效果
     */
    private final ViewPager.PageTransformer mPageTransformer = new ViewPager.PageTransformer() {

        // Scales pages from 1 at the centre down to 0.88 at a full page away, pivoting toward the
        // centred page.
        private DecelerateInterpolator interpolator = new DecelerateInterpolator();
        private final float maxScale = 1.f;
        private final float minScale = 0.88f;

        @Override
        public void transformPage(View page, float position) {
            // Skipped while the offset ratio is 0, that is before initControl or with zero padding
            // plus margin.
            if (mPagerWidthOffsetRatio > 0) {
                position -= mPagerWidthOffsetRatio;
                if (interpolator != null) {
                    ViewCompat.setAlpha(page, 1.f);
                    ViewCompat.setTranslationX(page, 0);
                    // Pivot X is the centre at position 0, the left edge at 1 and the right edge
                    // at -1, so side pages shrink toward the centred page.
                    ViewCompat.setPivotX(page, mPagerItemWidth * 0.5f - mPagerItemWidth * 0.5f * position);
                    ViewCompat.setPivotY(page, page.getHeight() * 0.5f);
                    // Example: at |position| 0.5 the default DecelerateInterpolator gives 1 - 0.5²
                    // = 0.75, so scale = 0.88 + 0.25 * 0.12 = 0.91. At 0 the scale is 1, and at 1
                    // it is 0.88.
                    float scale = minScale + (1.f - interpolator.getInterpolation(Math.abs(position))) * (maxScale - minScale);
                    ViewCompat.setScaleX(page, scale);
                    ViewCompat.setScaleY(page, scale);
                }
            }
        }
    };

    public class BannerViewPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // With Integer.MAX_VALUE positions, a start index near 1000 leaves room to swipe in
            // both directions.
            if (mIsCycleMode) {
                return PAGE_MAX_COUNT;
            }
            return mPageCount;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Pages are keyed by their PageItem holder and matched through its view.
            if (object instanceof PageItem) {
                return ((PageItem) object).view == view;
            }
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            if (container == null) {
                // Without a container, a placeholder is returned and nothing is added.
                return PageItem.createPlaceholder(getContext());
            }

            PageItem itemHolder;
            if (mPageEventListener == null) {
                itemHolder = PageItem.createPlaceholder(getContext());
            } else {
                itemHolder = mPageEventListener.createItemHolder();
            }
            // The click listener captures this real index, so in cycle mode clicks report indexes
            // from 0 to pageCount - 1.
            final int realPosition = getRealPosition(position);
            itemHolder.bind(realPosition);
            View itemView = itemHolder.view;

            if (itemView == null) {
                return itemHolder;
            }
            // A holder can return a view that is still attached elsewhere, and addView throws for
            // a view that already has a parent, so the view is detached first.
            if (itemView.getParent() != null) {
                ((ViewGroup) itemView.getParent()).removeView(itemView);
            }

            itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mPageEventListener != null) {
                        mPageEventListener.onPageClick(realPosition);
                    }
                }
            });


            container.addView(itemView);
            return itemHolder;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            if (container == null || object == null) {
                return;
            }
            // Objects come from instantiateItem, and every path there returns a PageItem.
            PageItem itemHolder = (PageItem) object;
            if (mPageEventListener != null) {
                mPageEventListener.onPageItemDestroyed(itemHolder);
            }
            View itemView = itemHolder.view;
            if (itemView == null) {
                return;
            }
            // Clearing the click listener stops the removed view from reporting clicks to this
            // pager.
            itemView.setOnClickListener(null);
            container.removeView(itemView);
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes notifyDataSetChanged destroy and recreate every page, so changed
            // data is bound again.
            return PagerAdapter.POSITION_NONE;
        }

        @Override
        public float getPageWidth(int position) {
            // Each page fills the pager's content width, which is the width inside the side
            // padding.
            return PAGE_ITEM_WIDTH_RATIO;
        }
    }

    public abstract static class PageItem {

        /**
         * May be null; the adapter then neither adds nor removes a view for that item.
         */
        public View view;

        public PageItem(View view) {
            this.view = view;
        }

        public abstract void bind(int position);

        /**
         * 空数据占位View
         */
        public static PageItem createPlaceholder(Context context) {
            // A grey RelativeLayout whose bind ignores the position.
            View itemView = new RelativeLayout(context);
            itemView.setBackgroundColor(Color.GRAY);
            return new PageItem(itemView) {
                @Override
                public void bind(int position) {
                }
            };
        }
    }

}
