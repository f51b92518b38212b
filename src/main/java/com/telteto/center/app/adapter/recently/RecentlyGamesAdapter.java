/*
 * Feeds a recently-played games strip, binding each game into a RecentlyVH together with the list
 * size, the five-item threshold and a slot width. When there are five or more games, the width
 * divides the screen, minus padding, into five equal slots. The constructor computes it, and
 * setList recomputes it each time the list is replaced.
 */
package com.telteto.center.app.adapter.recently;

import android.content.Context;
import android.view.View;

import com.belsanex.base.adapter.BaseAdapter;
import com.ixnobex.library.base.util.ScreenUtil;
import com.telteto.center.app.R;
import com.telteto.center.app.model.GameItem;

import java.util.ArrayList;
import java.util.List;

public class RecentlyGamesAdapter extends BaseAdapter<RecentlyVH, GameItem> {

    private String mFrom;
    private String mPageId;
    private static final int MAX_COUNT = 5;
    private int mCount;
    private int mItemWidth;

    public RecentlyGamesAdapter(Context context, List<GameItem> items, String from,String pageId){
        super(context,items);
        this.mFrom = from;
        this.mPageId = pageId;
        mCount = items == null ? 0 : items.size();
        if (mCount >= MAX_COUNT){
            int width = ScreenUtil.getScreenWidth(context);
            // The slot width is the screen width minus 10dp on each side and 5dp on both sides of
            // five items. For example, at 1080px and 3px per dp: 1080 - 60 - 150 = 870, which
            // gives 174px per slot.
            width = width - ScreenUtil.dp(context,10.0F) * 2;
            width = width - ScreenUtil.dp(context,5.0F) * 5 * 2;
            mItemWidth = width / MAX_COUNT;
        }
    }

    @Override
    protected RecentlyVH getHolder(View itemView, int viewType) {
        return new RecentlyVH(itemView,mPageId);
    }

    @Override
    protected void bindHolder(RecentlyVH holder, GameItem item, int position) {
        if (item != null){
            // item.position is overwritten on every bind with the item's current row index.
            item.position = String.valueOf(position);
        }
        holder.setInfo(item,mCount,MAX_COUNT,mItemWidth,mContext,mFrom);
    }

    public void setList(List<GameItem> recentlyItemList) {
        this.mCount = recentlyItemList == null ? 0 : recentlyItemList.size();
        // With fewer than five items mItemWidth keeps its previous value, but setInfo does not
        // apply it because count is then below max.
        if (mCount >= MAX_COUNT){
            int width = ScreenUtil.getScreenWidth(mContext);
            width = width - ScreenUtil.dp(mContext,10.0F) * 2;
            width = width - ScreenUtil.dp(mContext,5.0F) * 5 * 2;
            mItemWidth = width / MAX_COUNT;
        }
        // The items are copied into mDataItems, so later changes to the caller's list only show
        // after another setList call.
        if (this.mDataItems == null) {
            this.mDataItems = new ArrayList<>();
        }
        this.mDataItems.clear();
        if (recentlyItemList != null && !recentlyItemList.isEmpty()){
            this.mDataItems.addAll(recentlyItemList);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getLayoutId(int position) {
        return R.layout.view_recently_item;
    }
}
