/*
 * Shows a horizontal strip of recently played games with a header and a "more" button. The strip's
 * title, icon and target module come from the RecentlyRepository singleton, with page id "5"
 * selecting its recommend-page values. bindGames either collapses the row, updates an existing
 * adapter, or builds the header, adapter and layout manager on the first non-empty bind. The
 * "more" button opens ListActivity for the repository's module and reports the click.
 */
package com.telteto.center.app.adapter.center;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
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
import com.telteto.center.app.R;
import com.telteto.center.app.adapter.recently.RecentlyGamesAdapter;
import com.telteto.center.app.data.repo.recently.RecentlyRepository;
import com.telteto.center.app.model.GameItem;
import com.telteto.center.app.model.ModuleList;
import com.telteto.center.app.ui.list.ListActivity;

import java.util.List;

final class RecentlyVh extends RecyclerView.ViewHolder {
    private Context context;
    private LinearLayout root;
    private RecyclerView list;
    private ImageView icon;
    private RelativeLayout moreButton;
    private TextView title;
    private RecentlyGamesAdapter adapter;
    private String pageId;
    /**
     * Kept only as a guard: until bindGames has run with a non-null list, the more button does
     * nothing.
     */
    private List<GameItem> games;

    RecentlyVh(Context context, @NonNull View itemView, String pageId) {
        super(itemView);
        this.context = context;
        this.pageId = pageId;
        root = itemView.findViewById(R.id.lv_recently_root);
        title = itemView.findViewById(R.id.tx_4_recentlyTitle);
        list = itemView.findViewById(R.id.lv_4_recentlyGame);
        moreButton = itemView.findViewById(R.id.btn_4_rGmore);
        icon = itemView.findViewById(R.id.iv_recent);
        ViewUtils.enableClickFeedback(moreButton);
        moreButton.setOnClickListener(v -> openList(context, v));
    }

    private void openList(Context context, View v) {
        if (games == null || this.context == null) {
            return;
        }
        // The module and title are read from the repository, not derived from the bound games;
        // page "5" switches both to the recommend values.
        ModuleList list = RecentlyRepository.getInstance().mainModule;
        String title = RecentlyRepository.getInstance().getMainTitle();
        // Page "5" is the recommend page
        if ("5".equals(pageId)) {
            list = RecentlyRepository.getInstance().recommendModule;
            title = RecentlyRepository.getInstance().getRecommendTitle();
        }
        // An empty repository title falls back to the recently_game string; ListActivity is
        // launched even when the module is null.
        ListActivity.launch(context, -1,
                TextUtils.isEmpty(title)
                        ? this.context.getResources().getString(R.string.recently_game)
                        : title, list,
                "5".equals(pageId) ? "recommend_recently_list" : "main_recently_list", pageId);
        // The click report needs the module's id, title and location, so it is skipped when no
        // module is set.
        if (list != null) {
            String name = "5".equals(pageId) ? "recommend_recently" : "main_recently";
            EventReporter.reportMoreBtnClick(String.valueOf(list.id),
                    list.title, String.valueOf(list.moduleLoc), name, pageId);
        }
    }

    final void bindGames(List<GameItem> items) {
        this.games = items;
        // Height 0 plus GONE collapses the row; dropping the adapter forces the next non-empty
        // bind to rebuild the header and restore the height.
        if (items == null || items.isEmpty()) {
            root.getLayoutParams().height = 0;
            root.setVisibility(View.GONE);
            adapter = null;
        } else if (adapter != null) {
            adapter.setList(items);
        } else {
            String listTittle = RecentlyRepository.getInstance().getMainTitle();
            if ("5".equals(pageId)) {
                listTittle = RecentlyRepository.getInstance().getRecommendTitle();
            }
            String t = TextUtils.isEmpty(listTittle)
                    ? context.getResources().getString(R.string.recently_game)
                    : listTittle;
            title.setText(t);
            if (!TextUtils.isEmpty(RecentlyRepository.getInstance().getIconUrl())) {
                icon.setVisibility(View.VISIBLE);
                ImageLoader.loadImageNoSize(icon.getContext(), RecentlyRepository.getInstance().getIconUrl(), icon);
            } else {
                icon.setVisibility(View.GONE);
            }
            root.setVisibility(View.VISIBLE);
            // Undoes the zero height set by an earlier empty bind; without it the row would stay
            // collapsed while visible.
            root.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;

            String name = "5".equals(pageId) ? "recommend_recently" : "main_recently";
            // The event name passed to the adapter follows the same page "5" rule as the click
            // report.
            adapter = new RecentlyGamesAdapter(context, items, name, pageId);
            LinearLayoutManager layoutManager = new WrapContentLinearLayoutManager(context);
            layoutManager.setOrientation(RecyclerView.HORIZONTAL);
            this.list.setVisibility(View.VISIBLE);
            this.list.setHasFixedSize(true);
            this.list.setLayoutManager(layoutManager);
            this.list.setAdapter(adapter);
            // Asks for a new layout pass after the height and adapter change.
            this.list.requestLayout();
        }
    }
}
