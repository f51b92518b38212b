/*
 * Binds a carousel module into a BannerViewLayout. setBanner hides the row when the module has no
 * games. Otherwise it fills the layout's fields, rebuilds its BannerViewPager and indicator dots
 * from a copy of the games, starts auto-scroll and reports the games once per layout. A tap on a
 * page is routed by a listener to ActionHelper for APK games, or to GameJumper with a source tag
 * that depends on the page id.
 */
package com.telteto.center.app.adapter.center;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.belsanex.base.util.PackageUtil;
import com.belsanex.base.widget.banner.BannerViewPager;
import com.ixnobex.library.base.util.ScreenUtil;
import com.telteto.center.app.helper.ActionHelper;
import com.telteto.center.app.helper.ReportHelper;
import com.telteto.center.app.download.apk.ApkChecker;
import com.telteto.center.app.model.GameItem;
import com.telteto.center.app.model.ModuleList;
import com.telteto.center.app.web.GameJumper;
import com.telteto.center.app.widget.banner.BannerViewLayout;

import java.util.ArrayList;
import java.util.List;

public class CenterBannerVh extends RecyclerView.ViewHolder {

    private LinearLayout mLvRoot;
    private BannerViewLayout mBannerLayout;
    private Context mContext;
    private String mPageId;

    CenterBannerVh(Context context, View itemView, String pageId) {
        super(itemView);
        mPageId = pageId;

        mContext = context;
        mBannerLayout = itemView.findViewById(2131296484);
        mLvRoot = itemView.findViewById(2131296483);
    }

    public void onResume() {
        if (mBannerLayout == null) {
            return;
        }
    }

    void setBanner(final ModuleList list) {
        if (list == null || list.gameList == null
                        || list.gameList
                        .isEmpty()) {
            mLvRoot.setVisibility(View.GONE);
        } else {
            final List<GameItem> games = list.gameList;

            mLvRoot.setVisibility(View.VISIBLE);

            mBannerLayout.setPagePadding(16);
            mBannerLayout.setPageItemMargin(16);
            // Built on each bind and captures this module's games, so taps resolve against the
            // list given to this call.
            BannerViewLayout.OnBannerItemClickListener listener = (position) -> {
                if (games == null) {
                    return;
                }

                // Ignores taps outside the games list.
                if (position < 0 || position >= games.size()) {
                    return;
                }

                final GameItem info = games.get(position);
                if (info == null) {
                    return;
                }
                // Stamps the 1-based slot into the shared GameItem before acting; for example, the
                // third page gets "3".
                info.position = String.valueOf(position + 1);

                // Page id 5 tags clicks as recommend_banner; any other page id gives main_banner.
                String source = "main_banner";
                if ("5".equals(mPageId)) {
                    source = "recommend_banner";
                }
                if (ApkChecker.isApkGame(info)) {
                    ActionHelper.handleApkGameClick(mContext, info);
                } else {
                    GameJumper.jump(mContext, list, info, source,
                                    mPageId);
                }
            };

            // Without a layout context nothing is installed; the row stays visible, but the pager
            // is not rebuilt.
            if (mBannerLayout.context == null || games == null || games.isEmpty() || list == null) {
                return;
            }

            // Fill the banner layout with the games, then build its pager and page indicators
            mBannerLayout.moduleList = list;
            mBannerLayout.itemClickListener = listener;
            // Shallow copy, so later changes to the module's list do not alter the pager's data.
            List<GameItem> data = new ArrayList<>(games);
            mBannerLayout.pageId = mPageId;
            // Ids accumulate across binds with duplicates skipped; this method never removes any.
            if (mBannerLayout.gameIdList == null) {
                mBannerLayout.gameIdList = new ArrayList<>();
            }
            for (GameItem item : data) {
                if (!mBannerLayout.gameIdList.contains(item.gameId)) {
                    mBannerLayout.gameIdList.add(item.gameId);
                }
            }
            mBannerLayout.gameList = data;
            List<RadioButton> indicators = new ArrayList<>();
            mBannerLayout.itemCount = data.size();
            mBannerLayout.itemClickListener = listener;
            // Each bind discards the old pager and dots and builds new ones.
            mBannerLayout.removeAllViews();
            mBannerLayout.viewPager = new BannerViewPager(mBannerLayout.context);
            mBannerLayout.viewPager.setPagePadding(mBannerLayout.pagePadding);
            mBannerLayout.viewPager.setPageItemMargin(mBannerLayout.pageItemMargin);
            // A single page does not cycle.
            if (mBannerLayout.itemCount == 1) {
                mBannerLayout.viewPager.setCycleMode(false);
            }
            // The pager is built against the full screen width, and PagerListener gets the same
            // indicators list that is filled below.
            mBannerLayout.viewPager.build(ScreenUtil.getScreenWidth(mBannerLayout.context), mBannerLayout.itemCount,
                    new BannerViewLayout.PagerListener(mBannerLayout, data, indicators));
            mBannerLayout.addView(mBannerLayout.viewPager,
                    new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                            ScreenUtil.dp2px(mBannerLayout.context, 176.0F)));
            // Dots appear only for two or more pages, one per page, 4dp apart and not clickable;
            // with a single page, indicators stays empty.
            if (mBannerLayout.itemCount > 1) {
                LinearLayout indicatorLayout = new LinearLayout(mBannerLayout.context);
                indicatorLayout.setOrientation(LinearLayout.HORIZONTAL);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                params.setMargins(0, 0, 0, 0);
                mBannerLayout.setClipChildren(false);
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                indicatorLayout.setLayoutParams(params);
                for (int i = 0; i < mBannerLayout.itemCount; i++) {
                    RadioButton indicator = new RadioButton(mBannerLayout.context);
                    LinearLayout.LayoutParams indicatorParams = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    indicatorParams.setMargins(0, 0, PackageUtil.dp2px(4.0F, mBannerLayout.context), 0);
                    indicator.setLayoutParams(indicatorParams);
                    indicator.setButtonDrawable(2131230841);
                    indicator.setClickable(false);
                    indicator.setChecked(false);
                    indicatorLayout.addView(indicator);
                    indicators.add(indicator);
                }
                mBannerLayout.addView(indicatorLayout);
            }
            // Selects the first page's dot before auto-scroll starts.
            mBannerLayout.selectIndicator(indicators, 0);
            mBannerLayout.viewPager.startAutoScroll();
            // Report the banner games only once
            if (!mBannerLayout.reported) {
                mBannerLayout.markReported();
                new ReportHelper().reportShow(games, mBannerLayout.reportTag);
            }
        }
    }
}
