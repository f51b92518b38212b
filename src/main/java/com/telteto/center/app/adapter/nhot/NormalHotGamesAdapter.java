/*
 * Adapts a module's games into a horizontal strip: each game gets a HotGameHolder, and one "more"
 * cell is added after the last game. Player counts arrive later through updatePlayerNum, which
 * merges them into a map read on every bind and marks the fetch as finished. That flag lets
 * HotGameHolder choose the right label case. The module, its id and its title are captured at
 * construction and handed to both holder types.
 */
package com.telteto.center.app.adapter.nhot;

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

public class NormalHotGamesAdapter extends BaseAdapter<RecyclerView.ViewHolder, GameItem> {

    private ModuleList mModuleList;
    private String mPageId;
    private boolean isGetNumSuc = false;
    private int mModuleId;
    private String mModuleName;
    private Map<String, String> mPlayerNumMap;
    private static final int NORMAL = 1;
    private static final int MORE = 2;

    public NormalHotGamesAdapter(Context context, ModuleList list, List<GameItem> items, String pageID){
        super(context,items);
        this.mModuleList = list;
        this.mPageId = pageID;
        if (mModuleList != null){
            mModuleId = mModuleList.id;
            mModuleName = mModuleList.title;
        }
        mPlayerNumMap = new HashMap<>();
    }

    @Override
    public int getItemCount() {
        // Adds one row for the more cell, but only when there are games: 0 games give 0 rows, and
        // 3 games give 4 rows, with positions 0 to 2 for games and 3 for "more".
        int count = super.getItemCount();
        int size;
        if (count == 0){
            size = 0;
        }else {
            size = count + 1;
        }
        return size;
    }

    @Override
    public int getItemViewType(int position) {
        // The last row is the more cell; with 4 rows, position 3 returns MORE.
        if (position == getItemCount()-1){
            return MORE;
        }else {
            return NORMAL;
        }
    }

    @Override
    public RecyclerView.ViewHolder getHolder(View itemView, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        if (viewType == NORMAL){
            viewHolder = new HotGameHolder(itemView,mPageId);
        }else {
            // getItemCount() here counts the more cell too, so 3 games pass 4. The value is fixed
            // when the holder is created.
            viewHolder = new MoreHolder(itemView,mContext,mModuleId,mModuleName,mModuleList,getItemCount(),mPageId);
        }
        return viewHolder;
    }

    @Override
    protected void bindHolder(RecyclerView.ViewHolder holder, GameItem item, int position) {
        if (holder == null){
            return;
        }
        if (item != null){
            // item.position is overwritten on every bind with the item's current row index.
            item.position = String.valueOf(position);
        }
        // Only game rows are bound; MoreHolder sets up its click handling in its constructor.
        if (holder instanceof HotGameHolder){
            ((HotGameHolder)holder).bindData(item,mContext,mPlayerNumMap,isGetNumSuc,mModuleList);
        }
    }

    public void updatePlayerNum(Map<String, String> playerNum){
        // The flag is set even when the result is null or empty, but then no refresh happens. Rows
        // already on screen keep their label until they are rebound, and are then shown the
        // fallback count.
        isGetNumSuc = true;
        if (playerNum == null || playerNum.isEmpty()){
            return;
        }
        //更新map 记录当前获取得数据
        mPlayerNumMap.putAll(playerNum);
        //刷新
        this.notifyDataSetChanged();
    }

    @Override
    public int getLayoutId(int position) {
        if (MORE == position) {
            return R.layout.view_normal_more_games;
        }else {
            return R.layout.view_normal_hot_games;
        }
    }
}
