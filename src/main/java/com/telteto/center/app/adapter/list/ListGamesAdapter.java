/*
 * A paged list of all games with a footer row. Each item becomes an AllGamesVH, and one NoMoreVH
 * is appended to show whether more pages are expected. The constructor registers one
 * ApkDownloadListener with GameDownloadCenter, which hands every task change to the holders in
 * mDownloadingVhList. Install and delete events reach the rows through setGameApkInstall and
 * onReceiveDelete. destroy undoes the registration and drops the context, so it must be the last
 * call.
 */
package com.telteto.center.app.adapter.list;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.belsanex.base.adapter.BaseAdapter;
import com.belsanex.base.adapter.NoMoreVH;
import com.ixnobex.feature.download.core.model.DownloadTask;
import com.telteto.center.app.GameDownloadCenter;
import com.telteto.center.app.R;
import com.telteto.center.app.download.apk.ApkDownloadListener;
import com.telteto.center.app.model.GameItem;
import com.telteto.center.app.model.ModuleList;

import java.util.ArrayList;
import java.util.List;

public class ListGamesAdapter extends BaseAdapter<RecyclerView.ViewHolder, GameItem> {

    private static final int ITEM = 1;
    private static final int BOTTOM = 2;
    /**
     * Holds the holders of APK rows that were not installed when bound. Holders are recycled, so
     * an entry may now display a different game.
     */
    private List<AllGamesVH> mDownloadingVhList = new ArrayList<>();
    private ApkDownloadListener mFileDownloadListener = new ApkDownloadListener() {
        @Override
        public void onTaskStateChange(DownloadTask task) {
            for (AllGamesVH holder : mDownloadingVhList) holder.onTaskStateChange(task);
        }
    };

    private boolean hasMoreData;
    private ModuleList mModuleList;
    private String mFrom;
    /**
     * The package from the latest install event. Every bind passes it to the row, so it stays in
     * effect until it is replaced.
     */
    private String mGameAppInstallPkg;

    private String mPageId;

    public ListGamesAdapter(Context context, ModuleList moduleList, List<GameItem> info, String fromTab, String pageId) {
        super(context, info);
        mModuleList = moduleList;
        mPageId = pageId;
        mFrom = fromTab;
        // A page of 10 or more items counts as full, so more may follow: 10 items give true, 7
        // give false.
        hasMoreData = info != null && !info.isEmpty() && info.size() >= 10;
        GameDownloadCenter.getInstance();
        GameDownloadCenter.register(mFileDownloadListener);
    }

    @Override
    public int getItemViewType(int position) {
        // The last index is the footer. For 3 games, positions 0 to 2 are ITEM and position 3 is
        // BOTTOM.
        return position >= getItemCount() - 1 ? BOTTOM : ITEM;
    }

    @Override
    public int getItemCount() {
        // 末尾多出一项为底部提示
        if (super.getItemCount() == 0) {
            return 0;
        } else {
            return 1 + super.getItemCount();
        }
    }

    @Override
    public RecyclerView.ViewHolder getHolder(View view, int viewType) {
        if (viewType == BOTTOM) {
            return new NoMoreVH(view);
        } else {
            return new AllGamesVH(view, this, mPageId);
        }
    }

    @Override
    protected void bindHolder(RecyclerView.ViewHolder holder, GameItem data, int position) {
        if (null != data) {
            data.position = String.valueOf(position);
        }
        if (holder instanceof AllGamesVH) {
            ((AllGamesVH) holder).setInfo(data, mContext, mModuleList, mFrom);
            ((AllGamesVH) holder).onGameApkInstall(mGameAppInstallPkg);
        } else if (holder instanceof NoMoreVH) {
            ((NoMoreVH) holder).setLoadingState(hasMoreData);
        }
    }

    @Override
    public void addData(List<GameItem> data) {
        // Same rule as the constructor, judged on the newly added page alone.
        hasMoreData = data != null && !data.isEmpty() && data.size() >= 10;
        super.addData(data);
        // An empty page still forces a redraw, so the footer picks up that hasMoreData is now
        // false.
        if (data == null || data.isEmpty()) {
            notifyDataSetChanged();
        }
    }

    public void setGameApkInstall(String pkg) {
        mGameAppInstallPkg = pkg;
        // Rebinds every row so that the row whose package matches can switch its label.
        notifyDataSetChanged();
    }

    public void onReceiveDelete(String pkg) {
        if (TextUtils.isEmpty(pkg)) {
            return;
        }

        if (null == mDownloadingVhList || mDownloadingVhList.isEmpty()) {
            return;
        }
        for (AllGamesVH holder : mDownloadingVhList) {
            holder.onTaskDelete(pkg);
        }
    }

    void addDownloadingGameVh(AllGamesVH holder) {
        if (!mDownloadingVhList.contains(holder)) {
            mDownloadingVhList.add(holder);
        }
    }

    public void destroy() {
        GameDownloadCenter.getInstance();
        GameDownloadCenter.unregister(mFileDownloadListener);
        // After this the adapter gets no more download events, and any later bind would pass a
        // null context.
        mFileDownloadListener = null;
        mDownloadingVhList.clear();
        mContext = null;
    }

    @Override
    public int getLayoutId(int viewType) {
        return viewType == BOTTOM ? R.layout.no_more_module_list_item : R.layout.all_games_item;
    }
}
