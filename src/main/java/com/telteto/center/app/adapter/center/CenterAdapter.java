/*
 * Drives a RecyclerView list built from an empty top row, a run of top modules, an all-games title
 * row and the all-games items. Games without a gameUrl are filtered out of the items. A footer row
 * ends the list unless the page id equals NetworkConstants.PAGE_ID_NO_FOOTER. getItemViewType maps
 * each position to a row type, onCreateViewHolder inflates and wraps it, and onBindViewHolder
 * shifts the position back into the list that row reads from. The adapter keeps the banner, hot
 * and registered item holders it has bound, so resume, destroy, download-state and delete events
 * can reach them. It adds a DownloadManager listener when it is built, and only onDestroy removes
 * it.
 */
package com.telteto.center.app.adapter.center;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.belsanex.base.ImageLoader;
import com.belsanex.network.constant.NetworkConstants;
import com.ixnobex.feature.download.core.model.DownloadTask;
import com.telteto.center.app.DownloadManager;
import com.telteto.center.app.helper.download.FileDownloadListener;
import com.telteto.center.app.model.GameItem;
import com.telteto.center.app.model.ModuleList;

import java.util.ArrayList;
import java.util.List;

public class CenterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Row view types; they only need to be distinct, since getItemViewType, onCreateViewHolder and
     * getViewByType pass them between each other.
     */
    private static final int TYPE_TOP_EMPTY = 1;
    private static final int TYPE_BANNER = 2;
    private static final int TYPE_RECENTLY = 3;
    private static final int TYPE_HOT = 4;
    private static final int TYPE_ALL_TEXT = 5;
    private static final int TYPE_ALL_ITEM = 6;
    private static final int TYPE_ALL_NO_MORE = 7;
    private static final int TYPE_HOT_NORMAL = 8;
    /**
     * Values of ModuleList.type matched in getItemViewType; any other value falls through to the
     * item type.
     */
    private static final String TYPE_CAROUSEL_NAME = "carousel";
    private static final String TYPE_RECENTLY_NAME = "recently";
    private static final String TYPE_SLIDE_NAME = "slide";
    private static final String TYPE_SLIDE_NAME_NORMAL = "slide_normal";

    private Context mContext;

    /**
     * Top modules; adapter position p (p >= 1) shows mTopList.get(p - 1).
     */
    private List<ModuleList> mTopList;
    /**
     * Kept unfiltered; it is passed to every item holder and supplies the title row's text and
     * icon.
     */
    private ModuleList mAllGamesClassify;
    /**
     * Holds only games with a non-empty gameUrl; the constructor and addAllGameList apply the same
     * filter.
     */
    private List<GameItem> mAllGamesList = new ArrayList<>();
    /**
     * Total row count returned by getItemCount; it grows by one for each game accepted in
     * addAllGameList.
     */
    private int mCount;
    /**
     * Games shown in the recently row; filled from mGetRecentlyHolderList on the first bind, or
     * directly by updateRecentlyList.
     */
    private List<GameItem> mRecentlyList;
    /**
     * Last bound recently holder; while it is null, updateRecentlyList parks its list in
     * mGetRecentlyHolderList instead.
     */
    private RecentlyVh mCenterRecentlyVh;
    private List<GameItem> mGetRecentlyHolderList;
    /**
     * Item holders showing uninstalled APK games, added by CenterAllItemVh.setInfo through
     * addCenterAllItemVh; only these receive download-state and delete events.
     */
    private List<CenterAllItemVh> mCenterAllItemVhList;
    private List<CenterBannerVh> mCenterBannerVhList;
    private List<CenterHotVh> mCenterHotVhList;
    private List<CenterHotVhNormal> mCenterHotVhNormalList;
    /**
     * Last installed package set through setGameApkInstall; it is handed to every item holder on
     * each bind.
     */
    private String mGameAppInstallPkg;
    private String mPageId;
    /**
     * Footer text switch; it stays true until addAllGameList receives a batch of fewer than 10
     * games.
     */
    private boolean hasMoreData = true;

    /**
     * Forwards each download-task change to the registered item holders; it is added to
     * DownloadManager in the constructor and removed only in onDestroy, so onDestroy is needed to
     * detach this adapter.
     */
    private FileDownloadListener mFileDownloadListener = new FileDownloadListener() {
        @Override
        public void onTaskStateChange(DownloadTask task) {
            if (mCenterAllItemVhList != null) for (CenterAllItemVh vh : mCenterAllItemVhList) vh.onTaskStateChange(task);
        }
    };

    /**
     * The row layout expects count to cover every row except the filtered games. For example,
     * three top modules give count 6 (empty row, three modules, title, footer), and 10 games with
     * URLs then make 16 rows.
     */
    public CenterAdapter(Context context, List<ModuleList> list, ModuleList allGames, int count, String pageId) {
        mContext = context;
        mTopList = list;
        mPageId = pageId;
        if (allGames != null) {
            List<GameItem> gameInfoList = allGames.gameList;
            if (gameInfoList != null && !gameInfoList.isEmpty()) {
                for (GameItem info : gameInfoList) {
                    // Games without a URL are dropped here, so mAllGamesList can be shorter than
                    // allGames.gameList.
                    if (!TextUtils.isEmpty(info.gameUrl)) {
                        mAllGamesList.add(info);
                    }
                }
            }
        }
        mAllGamesClassify = allGames;

        mRecentlyList = new ArrayList<>();

        mCount = count + mAllGamesList.size();
        // This page has no footer row, so one row is taken off the total; getItemViewType skips
        // the footer check for the same page id.
        if (NetworkConstants.PAGE_ID_NO_FOOTER.equals(mPageId)) {
            mCount = mCount - 1;
        }

        DownloadManager.getInstance();
        DownloadManager.addListener(mFileDownloadListener);
    }

    @Override
    public int getItemViewType(int position) {
        // Checked before anything else, so on pages with a footer the last position is the footer
        // whatever it would otherwise map to.
        if (!NetworkConstants.PAGE_ID_NO_FOOTER.equals(mPageId)) {
            if (position == getItemCount() - 1) {
                return TYPE_ALL_NO_MORE;
            }
        }

        if (position == 0) {
            return TYPE_TOP_EMPTY;
        }

        // index is the position within mTopList; for example, adapter position 3 reads module 2.
        int index = position - 1;
        if (mTopList != null && index < mTopList.size()) {
            ModuleList moduleList = mTopList.get(index);
            if (moduleList != null) {
                // type is compared with equals on the module's own value, so every non-null module
                // needs a non-null type.
                if (moduleList.type
                                .equals(TYPE_CAROUSEL_NAME)) {
                    return TYPE_BANNER;
                } else if (moduleList.type
                                .equals(TYPE_RECENTLY_NAME)) {
                    return TYPE_RECENTLY;
                } else if (moduleList.type
                                .equals(TYPE_SLIDE_NAME)) {
                    return TYPE_HOT;
                } else if (moduleList.type
                                .equals(TYPE_SLIDE_NAME_NORMAL)) {
                    return TYPE_HOT_NORMAL;
                }
            }
        }

        // The row right after the last module is the title row; with a null mTopList that is
        // position 1. A null module or an unknown type falls through to TYPE_ALL_ITEM, and
        // onBindViewHolder then computes a negative index and leaves that row unbound.
        if (index == (mTopList == null ? 0 : mTopList.size())) {
            return TYPE_ALL_TEXT;
        }

        return TYPE_ALL_ITEM;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // getViewByType gives null for an unknown type, and a null context also produces no
        // holder; either way null is returned.
        View view = getViewByType(viewType, parent);
        if (view == null) {
            return null;
        }

        RecyclerView.ViewHolder viewHolder = null;

        if (mContext == null) {
            return null;
        }

        if (viewType == TYPE_BANNER) {
            viewHolder = new CenterBannerVh(mContext, view, mPageId);
        } else if (viewType == TYPE_RECENTLY) {
            viewHolder = new RecentlyVh(mContext, view, mPageId);
        } else if (viewType == TYPE_HOT) {
            viewHolder = new CenterHotVh(mContext, view, mPageId);
        } else if (viewType == TYPE_ALL_TEXT) {
            viewHolder = new IconTextVh(view);
        } else if (viewType == TYPE_ALL_ITEM) {
            // Item holders receive the adapter so that setInfo can register them for download
            // events.
            viewHolder = new CenterAllItemVh(mContext, view, this, mPageId);
        } else if (viewType == TYPE_ALL_NO_MORE) {
            viewHolder = new TextVh(view);
        } else if (viewType == TYPE_TOP_EMPTY) {
            viewHolder = new EmptyVh(view);
        } else if (viewType == TYPE_HOT_NORMAL) {
            viewHolder = new CenterHotVhNormal(mContext, view, mPageId);
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Shifts past the empty row; after this, position is the index into mTopList for module
        // rows.
        if (position > 0) {
            position -= 1;
        }
        if (holder instanceof CenterAllItemVh) {
            int index;
            if (mTopList == null) {
                index = position - 1;
            } else {
                // Subtracts the title row and the modules. For example, with three modules,
                // adapter position 5 becomes 4 above and index 0 here, which is the first game.
                index = position - (1 /* empty holder */ + mTopList.size());
            }
            if (index >= 0 && index < mAllGamesList.size()) {
                GameItem gameInfo = mAllGamesList.get(index);
                // The shared GameItem gets its 1-based slot as a string, rewritten on every bind.
                gameInfo
                        .position = String.valueOf(index + 1);
                CenterAllItemVh centerAllItemVh = (CenterAllItemVh)holder;
                centerAllItemVh
                                .setInfo(mAllGamesClassify, gameInfo);
                // Every bind passes the last installed package, so recycled holders pick it up.
                centerAllItemVh
                                .onGameApkInstall(mGameAppInstallPkg);
            }
        } else if (holder instanceof RecentlyVh) {
            mCenterRecentlyVh = (RecentlyVh) holder;

            // A list parked by updateRecentlyList before this holder existed moves into
            // mRecentlyList on the first bind. The clear below empties the very object passed to
            // updateRecentlyList, because that reference was stored directly.
            if (mRecentlyList.isEmpty()) {
                if (mGetRecentlyHolderList != null && !mGetRecentlyHolderList.isEmpty()) {
                    mRecentlyList
                            .addAll(mGetRecentlyHolderList);
                    mGetRecentlyHolderList
                            .clear();
                }
            }

            mCenterRecentlyVh
                    .bindGames(mRecentlyList);
        } else if (holder instanceof CenterBannerVh) {
            CenterBannerVh centerBannerVh = (CenterBannerVh) holder;
            centerBannerVh
                            .setBanner(mTopList
                            .get(position));
            // Each banner holder is collected once so that onResume can reach it.
            if (mCenterBannerVhList == null) {
                mCenterBannerVhList = new ArrayList<>();
            }
            if (!mCenterBannerVhList
                            .contains(centerBannerVh)) {
                mCenterBannerVhList
                                .add(centerBannerVh);
            }
        } else if (holder instanceof CenterHotVh) {
            CenterHotVh centerHotVh = (CenterHotVh) holder;
            centerHotVh
                            .setHot(mTopList
                            .get(position));
            // Hot holders are kept so that onDestroy can clear them.
            if (mCenterHotVhList == null) {
                mCenterHotVhList = new ArrayList<>();
            }
            if (!mCenterHotVhList
                            .contains(centerHotVh)) {
                mCenterHotVhList
                                .add(centerHotVh);
            }
        } else if (holder instanceof IconTextVh) {
            IconTextVh iconTextVh = (IconTextVh) holder;
            ModuleList moduleList = mAllGamesClassify;
            // The title row is hidden when the all-games module or its title is missing; the icon
            // shows only when iconUrl is set.
            if (moduleList == null) {
                iconTextVh.container
                        .setVisibility(View.GONE);
            } else {
                if (TextUtils.isEmpty(moduleList.title)) {
                    iconTextVh.container
                            .setVisibility(View.GONE);
                } else {
                    iconTextVh.container
                            .setVisibility(View.VISIBLE);
                    iconTextVh.text
                            .setText(moduleList.title);
                    if (!TextUtils.isEmpty(moduleList.iconUrl)) {
                        iconTextVh.icon
                                .setVisibility(View.VISIBLE);
                        String iconUrl = moduleList.iconUrl;
                        ImageLoader.loadImageNoSize(iconTextVh.icon
                                        .getContext(), iconUrl, iconTextVh.icon);
                    } else {
                        iconTextVh.icon
                                .setVisibility(View.GONE);
                    }
                }
            }
        } else if (holder instanceof TextVh) {
            TextVh textVh = (TextVh) holder;
            // The footer picks one of two string resources depending on whether the last
            // addAllGameList batch was full.
            if (hasMoreData) {
                textVh.text
                        .setText(2131689753);
            } else {
                textVh.text
                        .setText(2131689823);
            }

        } else if (holder instanceof CenterHotVhNormal) {
            CenterHotVhNormal centerHotVh = (CenterHotVhNormal) holder;
            centerHotVh
                            .setHot(mTopList
                            .get(position));
            if (mCenterHotVhNormalList == null) {
                mCenterHotVhNormalList = new ArrayList<>();
            }
            if (!mCenterHotVhNormalList
                            .contains(centerHotVh)) {
                mCenterHotVhNormalList
                                .add(centerHotVh);
            }
        }
    }

    @Override
    public int getItemCount() {
        return mCount;
    }

    /**
     * Inflates the layout for the type without attaching it to parent; an unknown type returns
     * null.
     */
    private View getViewByType(int type, ViewGroup parent) {
        View view = null;

        if (type == TYPE_BANNER) {
            view = LayoutInflater.from(mContext)
                            .inflate(2131493024, parent, false);
        } else if (type == TYPE_RECENTLY) {
            view = LayoutInflater.from(mContext)
                            .inflate(2131493026, parent, false);
        } else if (type == TYPE_HOT) {
            view = LayoutInflater.from(mContext)
                            .inflate(2131493025, parent, false);
        } else if (type == TYPE_ALL_TEXT) {
            view = LayoutInflater.from(mContext)
                            .inflate(2131493023, parent, false);
        } else if (type == TYPE_ALL_ITEM) {
            view = LayoutInflater.from(mContext)
                            .inflate(2131493046, parent, false);
        } else if (type == TYPE_ALL_NO_MORE) {
            view = LayoutInflater.from(mContext)
                            .inflate(2131493032, parent, false);
        } else if (type == TYPE_TOP_EMPTY) {
            view = LayoutInflater.from(mContext)
                            .inflate(2131493027, parent, false);
        } else if (type == TYPE_HOT_NORMAL) {
            view = LayoutInflater.from(mContext)
                            .inflate(2131493022, parent, false);
        }
        return view;
    }

    /**
     * Before the recently holder is bound, the list is parked for onBindViewHolder, and a null
     * list empties any parked one. Once the holder is bound, its items are copied into
     * mRecentlyList and the holder is rebound at once.
     */
    public void updateRecentlyList(List<GameItem> list) {
        mRecentlyList.clear();

        if (mCenterRecentlyVh == null) {
            if (list != null) {
                mGetRecentlyHolderList = list;
            } else {
                if (mGetRecentlyHolderList != null) {
                    mGetRecentlyHolderList
                            .clear();
                }
            }
            return;
        }

        if (mGetRecentlyHolderList != null) {
            mGetRecentlyHolderList
                    .clear();
        }

        if (list != null) {
            mRecentlyList
                    .addAll(list);
        }

        mCenterRecentlyVh
                .bindGames(mRecentlyList);
    }

    /**
     * A batch under 10 games marks the end of data; for example, 7 games with URLs sets
     * hasMoreData to false and adds 7 rows.
     */
    public void addAllGameList(List<GameItem> list) {
        if (list == null || list.isEmpty() || list.size() < 10) {
            hasMoreData = false;
        } else {
            hasMoreData = true;
        }

        // Appended with the same gameUrl filter the constructor applies. mCount grows with it so the
        // footer stays last.
        if (mAllGamesList != null && list != null && !list.isEmpty()) {
            for (GameItem info : list) {
                if (!TextUtils.isEmpty(info.gameUrl)) {
                    mAllGamesList.add(info);
                    mCount++;
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Forwards resume to every banner holder bound so far.
     */
    public void onResume() {
        if (mCenterBannerVhList == null || mCenterBannerVhList.isEmpty()) {
            return;
        }

        for (CenterBannerVh centerBannerVh : mCenterBannerVhList) {
            centerBannerVh.onResume();
        }
    }

    /**
     * Detaches from DownloadManager, drops the registered item holders, and clears each hot holder
     * before emptying both hot lists.
     */
    public void onDestroy() {
        DownloadManager.getInstance();
        DownloadManager.removeListener(mFileDownloadListener);

        if (mCenterAllItemVhList != null) {
            mCenterAllItemVhList.clear();
        }

        if (mCenterHotVhList != null && !mCenterHotVhList.isEmpty()) {
            for (CenterHotVh centerHotVh : mCenterHotVhList) {
                centerHotVh.clear();
            }
            mCenterHotVhList.clear();
        }

        if (mCenterHotVhNormalList != null && !mCenterHotVhNormalList.isEmpty()) {
            for (CenterHotVhNormal centerHotVh : mCenterHotVhNormalList) {
                centerHotVh.clear();
            }
            mCenterHotVhNormalList.clear();
        }
    }

    /**
     * Rebinds all rows so that each visible item holder compares this package with its game; the
     * value also stays in place for later binds.
     */
    public void setGameApkInstall(String pkg) {
        mGameAppInstallPkg = pkg;
        notifyDataSetChanged();
    }

    /**
     * contains stops a recycled holder from being added twice when it is rebound.
     */
    void addCenterAllItemVh(CenterAllItemVh centerAllItemVh) {
        if (mCenterAllItemVhList == null) {
            mCenterAllItemVhList = new ArrayList<>();
        }

        if (!mCenterAllItemVhList.contains(centerAllItemVh)) {
            mCenterAllItemVhList.add(centerAllItemVh);
        }
    }

    /**
     * Only registered holders, those bound to uninstalled APK games, receive the delete.
     */
    public void onDownloadDel(String pkg) {
        if (TextUtils.isEmpty(pkg)) {
            return;
        }

        if (mCenterAllItemVhList == null || mCenterAllItemVhList.isEmpty()) {
            return;
        }

        for (CenterAllItemVh centerAllItemVh : mCenterAllItemVhList) {
            centerAllItemVh.onReceiveDelete(pkg);
        }
    }
}
