/*
 * Feeds the hot-games carousel. Every game item becomes a HotGameHolder, and one extra trailing
 * "more" cell (a MoreGameHolder) is appended when the list is non-empty. Player counts arrive
 * later through updatePlayerNum, which merges them into one shared map that every bind reads.
 */
package com.telteto.center.app.adapter.hot;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.belsanex.base.adapter.BaseAdapter;
import com.telteto.center.app.R;
import com.telteto.center.app.model.GameItem;
import com.telteto.center.app.model.ModuleList;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HotGamesAdapter extends BaseAdapter<RecyclerView.ViewHolder, GameItem> {

    private static final int NORMAL = 1;
    private static final int MORE = 2;

    private ModuleList mModuleList;
    private String mModuleName;
    private int mModuleId;

    private String mPageId;
    private Map<String, String> mPlayerNumMap;
    /**
     * Turns true on the first updatePlayerNum call, even one with no data. From then on, missing
     * counts show the device default instead of "0" on later binds.
     */
    private boolean isGetNumSuc = false;

    public HotGamesAdapter(Context context, ModuleList moduleList, List<GameItem> infos, String pageId) {
        super(context, infos);
        mModuleList = moduleList;
        mPageId = pageId;

        if (null != mModuleList) {
            mModuleId = moduleList.id;
            mModuleName = moduleList.title;
        }

        mPlayerNumMap = new HashMap<>();
    }

    @Override
    public int getItemCount() {
        int superCount = super.getItemCount();

        // 末尾多出一项为“更多”入口
        if (0 == superCount) {
            // An empty list gets no "more" cell either: 4 games give 5 cells, 0 games give 0.
            return 0;
        } else {
            return superCount + 1;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Only the last position, index superCount, is MORE. For 4 games that is position 4.
        return position == (getItemCount() - 1) ? MORE : NORMAL;
    }

    @Override
    public RecyclerView.ViewHolder getHolder(View view, int viewType) {
        // The "more" holder receives getItemCount() as its reported position, for example 5 for 4
        // games.
        return viewType == NORMAL ? new HotGameHolder(view, mPageId) : new MoreGameHolder(view, mContext, mModuleId, mModuleName, mModuleList, getItemCount(), mPageId);
    }

    @Override
    protected void bindHolder(RecyclerView.ViewHolder holder, GameItem data, int position) {
        if (null == holder) {
            return;
        }

        if (null != data) {
            data.position = String.valueOf(position);
        }

        if (holder instanceof HotGameHolder) {
            ((HotGameHolder) holder).bind(data, mContext, mPlayerNumMap, isGetNumSuc, mModuleList);
        }
    }

    public void updatePlayerNum(Map<String, String> numMap) {
        isGetNumSuc = true;
        // A null or empty map returns before notifyDataSetChanged, so rows already on screen keep
        // their text until rebound.
        if (null == numMap || numMap.isEmpty()) {
            return;
        }

        mPlayerNumMap.putAll(numMap);
        notifyDataSetChanged();
    }

    @Override
    public int getLayoutId(int viewType) {
        // The literal 2 matches MORE.
        return 2 == viewType ? R.layout.item_carousel_module_more : R.layout.item_carousel_module;
    }
}
