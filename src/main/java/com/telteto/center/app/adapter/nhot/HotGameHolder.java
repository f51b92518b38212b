/*
 * Binds one game row of the hot-games strip: it shows the icon, the name and a player-count label.
 * Tapping the icon either runs the download or launch action for APK games or opens the game
 * through GameJumper. For APK games not yet installed, bindData registers a download-state
 * listener with DownloadManager under the game id, and clear removes it when the holder is
 * recycled. The last bound item and its APK flag stay in fields that the click handler and clear
 * read later.
 */
package com.telteto.center.app.adapter.nhot;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.belsanex.base.ImageLoader;
import com.belsanex.base.util.PackageUtil;
import com.telteto.center.app.DownloadManager;
import com.telteto.center.app.R;
import com.telteto.center.app.helper.ActionHelper;
import com.telteto.center.app.download.apk.ApkChecker;
import com.telteto.center.app.model.GameItem;
import com.telteto.center.app.model.ModuleList;
import com.telteto.center.app.ui.base.AbsVh;
import com.telteto.center.app.ui.marker.GameDownloadListener;
import com.telteto.center.app.util.DeviceUtil;
import com.telteto.center.app.web.GameJumper;

import java.util.Map;

final class HotGameHolder extends AbsVh {
    private ImageView mIvIcon;
    private TextView mTvName;
    private TextView mTvPlayerNum;
    private boolean mIsApk = false;
    private GameItem mItem;
    private Context mContext;
    private String mPageId;
    /**
     * Each holder has one instance, so every bind and clear hands DownloadManager the same object
     * under the bound game id.
     */
    private GameDownloadListener mDownloadStateListener = new GameDownloadListener() {
    };

    HotGameHolder(@NonNull View itemView,String pageId) {
        super(itemView);
        mPageId = pageId;
        mIvIcon = itemView.findViewById(R.id.img_game);
        mTvName = itemView.findViewById(R.id.tv_game_name);
        mTvPlayerNum = itemView.findViewById(R.id.tv_game_player_num);
    }

    /**
     * A null item returns before anything changes, so the views keep whatever the previous bind
     * set. Otherwise the context and item are stored first, so clear and the click handler work on
     * the current game.
     */
    final void bindData(GameItem item, Context context,Map<String, String> playerNumMap,boolean isSuc,ModuleList moduleList) {
        if (item == null) {
            return;
        }

        mContext = context;
        mItem = item;

        String img = item.iconUrl;
        // Falls back to picUrl when iconUrl is null or empty.
        img = TextUtils.isEmpty(img) ? item.picUrl : img;
        ImageLoader.loadRoundedImage(context, img, mIvIcon);
        mTvName.setText(item.name);
        // Three cases: if the map has entries, use the value for the game id, or the fallback when it
        // has none; if the fetch finished but gave nothing, use the fallback; if no fetch has
        // finished yet, show "0".
        if (playerNumMap != null && !playerNumMap.isEmpty()){
            String num = playerNumMap.get(item.gameId);
            if (TextUtils.isEmpty(num)){
                num = DeviceUtil.getFallbackNum();
            }
            // For example, a map {"g1":"1200"} with gameId "g1" fills text_playing_num with
            // "1200". A gameId missing from that non-empty map gets DeviceUtil.getFallbackNum()
            // instead.
            mTvPlayerNum.setText(String.format(context.getResources().getString(R.string.text_playing_num),num));
        }else if (isSuc){
            mTvPlayerNum.setText(String.format(context.getResources().getString(R.string.text_playing_num),DeviceUtil.getFallbackNum()));
        }else {
            mTvPlayerNum.setText(String.format(context.getResources().getString(R.string.text_playing_num),"0"));
        }

        // This is a field, not a captured local, so onItemClick uses the flag from the latest bind
        // whenever the tap happens.
        mIsApk = ApkChecker.isApk(item);

        mIvIcon.setOnClickListener(v->{
            onItemClick(item,moduleList,context,v);
        });

        // Non-APK games and APKs that are already installed return here, so they never touch
        // DownloadManager listeners.
        if (!mIsApk) {
            return;
        }

        if (PackageUtil.isInstalled(context, item.packageName)) {
            return;
        }

        DownloadManager.getInstance();
        DownloadManager.getInstance();
        // The listener is removed before it is added, so rebinding the same game drops the earlier
        // registration before passing the listener again.
        DownloadManager.removeListener(item.gameId, mDownloadStateListener);
        DownloadManager.getInstance();
        DownloadManager.addListener(item.gameId, mDownloadStateListener);
    }

    /**
     * The source tag is "main_slide", or "recommend_slide" when the page id is "5". It is only
     * passed on the non-APK path, to GameJumper together with the adapter's module.
     */
    private void onItemClick(GameItem itemInfo,ModuleList moduleList,Context context,View v){

        String from = "main_slide";
        if ("5".equals(mPageId)){
            from = "recommend_slide";
        }

        if (mIsApk) {
            Boolean isDownload = Boolean.TRUE;
            ActionHelper.performAction(context, itemInfo);
        } else {
            GameJumper.jumpTo(context, moduleList, itemInfo, from,mPageId);
        }
    }


    @Override
    public final void clear() {
        // No item has been bound yet, so there is no game id to unregister.
        if (mItem == null) {
            return;
        }

        DownloadManager.getInstance();
        // This runs even when bindData never added the listener, for example for a non-APK or
        // already installed game.
        DownloadManager.removeListener(mItem.gameId, mDownloadStateListener);
    }
}
