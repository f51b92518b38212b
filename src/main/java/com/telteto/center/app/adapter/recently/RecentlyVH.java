/*
 * Binds one recently-played game: it sets a fixed width when the strip holds five or more games,
 * loads a circular icon with a default image and shows the name. Tapping runs the download or
 * launch action for APK games, or opens the game through GameJumper with a module read from
 * RecentlyRepository at tap time. An uninstalled APK game registers a download listener with
 * DownloadManager under its game id, and clear removes it when the holder is recycled.
 */
package com.telteto.center.app.adapter.recently;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.belsanex.base.util.Logger;
import com.belsanex.base.util.PackageUtil;
import com.telteto.center.app.DownloadManager;
import com.telteto.center.app.R;
import com.telteto.center.app.helper.ActionHelper;
import com.telteto.center.app.download.apk.ApkChecker;
import com.telteto.center.app.data.repo.recently.RecentlyRepository;
import com.telteto.center.app.model.GameItem;
import com.telteto.center.app.model.ModuleList;
import com.telteto.center.app.ui.base.AbsVh;
import com.telteto.center.app.ui.marker.GameDownloadListener;
import com.telteto.center.app.web.GameJumper;

public class RecentlyVH extends AbsVh {

    private ImageView mIvIc;
    private TextView mTxText;
    private LinearLayout mItemView;
    private Context mContext;
    private GameItem mInfo;
    private String mPageId;
    private boolean isApk = false;
    private GameDownloadListener downloadStateListener = new GameDownloadListener() {
    };

    public RecentlyVH(@NonNull View itemView,String pageId) {
        super(itemView);
        mPageId = pageId;
        mIvIc = itemView.findViewById(R.id.img_ic);
        mTxText = itemView.findViewById(R.id.tx_text);
        mItemView = itemView.findViewById(R.id.ll_game_item);
    }

    /**
     * count and max decide whether width is applied. from is captured by the click lambda and
     * becomes the jump's source tag.
     */
    public void setInfo(GameItem info,  int count, int max, int width,Context context, String from) {
        if (info == null){
            return;
        }
        mContext = context;
        mInfo = info;
        // With five or more games each cell takes the slot width the adapter computed; below that,
        // this call leaves the layout's width as it is.
        if (count >= max){
            int w = width;
            mItemView.getLayoutParams().width = w;
        }
        String icUrl = info.iconUrl;
        // Falls back to picUrl when iconUrl is null or empty.
        if (TextUtils.isEmpty(icUrl)){
            icUrl = info.picUrl;
        }
        // Any exception from starting the image load is logged, so the name, the click handler and
        // the listener setup still run.
        try {
            Glide.with(mContext).load(icUrl).apply(RequestOptions.bitmapTransform(new CircleCrop()).error(R.drawable.icon_default).placeholder(R.drawable.icon_default)).into(mIvIc);
        } catch (Exception e) {
            Logger.logException(e);
        }
        mTxText.setText(info.name);
        // The click lambda reads this field, so a tap uses the flag from the most recent setInfo.
        isApk = ApkChecker.isApk(info);
        //设置点击
        mItemView.setOnClickListener(v->{
            // The module is chosen when the row is clicked: the recommend page's for page id "5",
            // the lobby's otherwise.
            ModuleList moduleList = RecentlyRepository.getInstance().mainModule;
            if ("5".equals(mPageId)){
                moduleList = RecentlyRepository.getInstance().recommendModule;
            }

            if (isApk) {
                boolean isDownloadAppItem = "main_recently".equals(from) || "recommend_recently".equals(from);
                ActionHelper.performAction(mContext, info);
            } else {
                GameJumper.jumpTo(mContext, moduleList, info, from,mPageId);
            }
        });
        // Non-APK games and APKs that are already installed skip download tracking.
        if (!isApk) {
            return;
        }

        if (PackageUtil.isInstalled(mContext, info.packageName)) {
            return;
        }
        DownloadManager.getInstance();
        DownloadManager.getInstance();
        // The listener is removed before it is added, so rebinding the same game drops the earlier
        // registration before registering the same object again.
        DownloadManager.removeListener(info.gameId, downloadStateListener);
        DownloadManager.getInstance();
        DownloadManager.addListener(info.gameId, downloadStateListener);
    }

    @Override
    public void clear() {
        // Nothing has been bound yet, so there is no game id to unregister.
        if (mInfo == null) {
            return;
        }
        DownloadManager.getInstance();
        DownloadManager.removeListener(mInfo.gameId, downloadStateListener);

    }
}
