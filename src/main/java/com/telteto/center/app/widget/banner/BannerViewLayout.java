package com.telteto.center.app.widget.banner;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;

import com.belsanex.base.ImageLoader;
import com.belsanex.base.widget.banner.BannerViewPager;
import com.telteto.center.app.model.GameItem;
import com.telteto.center.app.model.ModuleList;

import java.util.List;

/**
 * The carousel of a banner row: the row's holder fills these fields and puts a
 * {@link BannerViewPager} (pages made by {@link PagerListener}) and a row of indicator dots in it.
 */
public class BannerViewLayout extends RelativeLayout {

    public interface OnBannerItemClickListener {
        void onItemClick(int position);
    }

    public Context context;
    public ModuleList moduleList;
    public OnBannerItemClickListener itemClickListener;
    public String pageId;
    public List<String> gameIdList;
    public List<GameItem> gameList;
    public int itemCount;
    public BannerViewPager viewPager;
    /** Padding and margin of the pages, in dp. */
    public float pagePadding;
    public float pageItemMargin;
    public boolean reported;
    /** What the banner's show report names: this banner's module and page, read when reported. */
    public final BannerViewLayout reportTag = this;

    public BannerViewLayout(Context context) {
        this(context, null);
    }

    public BannerViewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public void setPagePadding(int padding) {
        pagePadding = padding;
    }

    public void setPageItemMargin(int margin) {
        pageItemMargin = margin;
    }

    public void markReported() {
        reported = true;
    }

    /** Checks the dot of the page shown and unchecks the others. */
    public void selectIndicator(List<RadioButton> indicators, int position) {
        if (indicators == null) {
            return;
        }
        for (int i = 0; i < indicators.size(); i++) {
            indicators.get(i).setChecked(i == position);
        }
    }

    /**
     * The pages of the carousel: one image per game (banner, else picture, else icon); a tap goes
     * to the layout's click listener, a new page checks its dot.
     */
    public static class PagerListener implements BannerViewPager.PageEventListener {
        private final BannerViewLayout layout;
        private final List<GameItem> data;
        private final List<RadioButton> indicators;

        public PagerListener(BannerViewLayout layout, List<GameItem> data, List<RadioButton> indicators) {
            this.layout = layout;
            this.data = data;
            this.indicators = indicators;
        }

        @Override
        public BannerViewPager.PageItem createItemHolder() {
            final ImageView image = new ImageView(layout.getContext());
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            return new BannerViewPager.PageItem(image) {
                @Override
                public void bind(int position) {
                    if (position < 0 || position >= data.size()) {
                        return;
                    }
                    GameItem game = data.get(position);
                    String url = !TextUtils.isEmpty(game.bannerUrl) ? game.bannerUrl
                            : !TextUtils.isEmpty(game.picUrl) ? game.picUrl : game.iconUrl;
                    image.setContentDescription(game.name);
                    ImageLoader.loadRoundedImage(layout.getContext(), url, image);
                }
            };
        }

        @Override
        public void onPageClick(int position) {
            if (layout.itemClickListener != null) {
                layout.itemClickListener.onItemClick(position);
            }
        }

        @Override
        public void onPageItemDestroyed(BannerViewPager.PageItem item) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageSelected(int position) {
            layout.selectIndicator(indicators, position);
        }

        @Override
        public ViewGroup.LayoutParams createLayoutParams(int pagerWidth, int pagerHeight) {
            return new ViewGroup.LayoutParams(pagerWidth, pagerHeight);
        }
    }
}
