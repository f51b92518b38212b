/*
 * Binds one horizontal games module into a card with a title, an optional icon, a "more" button
 * and a side-scrolling list. setHot either hides the whole card, or fills the header and hands the
 * module to setAdapter. setAdapter keeps only named games, up to showCount of them. It builds the
 * adapter, layout manager and scroll listener on the first bind and only swaps data afterward.
 * Every bind requests player counts from BannerStatsReporter, and the answer returns through
 * mListener into updatePlayerNum, which redraws the list.
 */
package com.telteto.center.app.adapter.center;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belsanex.analytics.EventReporter;
import com.belsanex.base.ImageLoader;
import com.belsanex.base.util.ViewUtils;
import com.belsanex.base.widget.WrapContentLinearLayoutManager;
import com.telteto.center.app.DownloadManager;
import com.telteto.center.app.R;
import com.telteto.center.app.adapter.hot.HotGamesAdapter;
import com.telteto.center.app.data.BannerStatsReporter;
import com.belsanex.task.ui.frm.choose.HotItemDecoration;
import com.telteto.center.app.model.GameItem;
import com.telteto.center.app.model.ModuleList;
import com.telteto.center.app.ui.base.AbsVh;
import com.telteto.center.app.ui.list.ListActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CenterHotVh extends AbsVh {
    private Context mContext;
    private RecyclerView mHotList;
    private HotGamesAdapter mAdapter;
    /**
     * Starts true and is never reset, so the slide-scroll event is reported at most once per
     * holder, even after setHot binds a different module.
     */
    private boolean isFirstScroll = true;
    private ModuleList mModuleList;
    private TextView mTxTitle;
    private LinearLayout mLvRoot;
    private RelativeLayout mBtnHotMore;
    private String mPageId;
    private ImageView mTvIcon;

    /**
     * Passed to each fetchPlayerNum call and forwards the returned map to updatePlayerNum; clear()
     * sets this field to null, so any fetch started afterwards receives null.
     */
    private BannerStatsReporter.SlotContract mListener = data -> updatePlayerNum(data);

    CenterHotVh(Context context, @NonNull View itemView, String pageId) {
        super(itemView);
        mContext = context;
        mPageId = pageId;
        mHotList = itemView.findViewById(R.id.lv_4_hotGame);
        mBtnHotMore = itemView.findViewById(R.id.btn_4_more);
        ViewUtils.enableClickFeedback(mBtnHotMore);
        mLvRoot = itemView.findViewById(R.id.lv_hot_root);
        mTxTitle = itemView.findViewById(R.id.tx_4_hotTitle);
        mTvIcon = itemView.findViewById(R.id.iv_hot);
        mHotList.addItemDecoration(new HotItemDecoration(context));
        setListener();
        DownloadManager.getInstance();
    }

    private void setListener() {
        mBtnHotMore.setOnClickListener(view -> {
            // Clicks do nothing until setHot has stored a module; a non-null module with an empty
            // game list is still stored even though its card is hidden.
            if (mModuleList != null) {
                // Page id "5" selects the recommend-page tags; any other id, including null, gets
                // the main-page tags.
                String startFrom = "5".equals(mPageId) ? "recommend_slide_list" : "main_slide_list";
                ListActivity.launch(mContext, mModuleList.id, mModuleList.title,
                        mModuleList, startFrom, mPageId);
                String name = "5".equals(mPageId) ? "recommend_slide" : "main_slide";
                EventReporter.reportMoreBtnClick(String.valueOf(mModuleList.id),
                        mModuleList.title, String.valueOf(mModuleList.moduleLoc), name, mPageId);
            }
        });
    }

    void setHot(ModuleList moduleList) {
        mModuleList = moduleList;
        // A null module, null list or empty list hides the card and returns before setAdapter, so
        // an existing adapter keeps its previous items.
        if (mModuleList == null || mModuleList.gameList == null || mModuleList.gameList.isEmpty()) {
            mLvRoot.setVisibility(View.GONE);
            return;
        }
        // The title is only overwritten when non-empty, so a recycled holder keeps the previous
        // module's title if the new one has none.
        if (!TextUtils.isEmpty(mModuleList.title)) mTxTitle.setText(mModuleList.title);
        if (!TextUtils.isEmpty(mModuleList.iconUrl)) {
            mTvIcon.setVisibility(View.VISIBLE);
            ImageLoader.loadImageNoSize(mContext, mModuleList.iconUrl, mTvIcon);
        } else {
            mTvIcon.setVisibility(View.GONE);
        }
        mLvRoot.setVisibility(View.VISIBLE);
        setAdapter(moduleList);
    }

    private void setAdapter(ModuleList moduleList) {
        // On later binds only the data is replaced; the layout manager and scroll listener
        // installed on the first bind stay in place.
        if (mAdapter != null) {
            if (moduleList == null) return;
            List<GameItem> list = new ArrayList<>();
            List<GameItem> lst = moduleList.gameList;
            // The size check runs after each add, so the list stops at showCount. With showCount 3
            // and names [A, "", B, C, D], the loop yields A, B, C. A showCount of 0 or less still
            // admits the first game when it is named, or yields an empty list when the first game
            // has no name.
            int a = moduleList.showCount;
            for (GameItem item : lst) {

                if (!TextUtils.isEmpty(item.name)) {
                    list.add(item);
                }
                if (list.size() >= a) {
                    break;
                }
            }
            mAdapter.setDataList(list);
            // Each rebind starts a new player-count request for the kept items.
            new BannerStatsReporter().fetchPlayerNum(list, mListener);
        } else {
            final List<GameItem> list = new ArrayList<>();
            List<GameItem> lst = moduleList.gameList;
            int a = moduleList.showCount;
            for (GameItem item : lst) {

                if (!TextUtils.isEmpty(item.name)) {
                    list.add(item);
                }
                if (list.size() >= a) {
                    break;
                }
            }
            mAdapter = new HotGamesAdapter(mContext, moduleList, list, mPageId);
            final LinearLayoutManager layoutManager = new WrapContentLinearLayoutManager(mContext);
            layoutManager.setOrientation(RecyclerView.HORIZONTAL);
            mHotList.setVisibility(View.VISIBLE);
            mHotList.setHasFixedSize(true);
            mHotList.setLayoutManager(layoutManager);
            mHotList.setAdapter(mAdapter);

            // Removes every scroll listener on this RecyclerView, so repeated setup cannot stack
            // duplicate reporters.
            mHotList.clearOnScrollListeners();
            mHotList.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    if (isFirstScroll) {
                        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                        if (layoutManager == null) return;
                        // The position is greater than 0 once the first item is no longer fully
                        // visible; NO_POSITION (-1), meaning no item is fully visible, does not
                        // count.
                        if (layoutManager.findFirstCompletelyVisibleItemPosition() > 0) {
                            isFirstScroll = false;
                            // Reads mModuleList when the scroll happens, so the report names
                            // whichever module is bound at that moment.
                            EventReporter.reportSlideScroll(String.valueOf(mModuleList.id), mModuleList.title,
                                    String.valueOf(mModuleList.moduleLoc), mPageId);
                        }

                    }
                }
            });

            new BannerStatsReporter().fetchPlayerNum(list, mListener);
        }
    }

    private void updatePlayerNum(Map<String, String> data) {
        // Does nothing if the result arrives before an adapter exists; otherwise every cell is
        // redrawn after the adapter takes in the map.
        if (mAdapter != null) {
            mAdapter.updatePlayerNum(data);
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void clear() {
        mListener = null;
    }
}
