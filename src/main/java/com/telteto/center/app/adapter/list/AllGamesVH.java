/*
 * One row of the full game list. setInfo fills in the icon, name, description and play label, and
 * sends taps on the row or the label to either the APK download prompt or GameJumper. An APK row
 * that is not installed registers itself with its ListGamesAdapter. The adapter then forwards task
 * changes, installs and deletions to onTaskStateChange, onGameApkInstall and onTaskDelete, each of
 * which edits only mIvPlay.
 */
package com.telteto.center.app.adapter.list;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.belsanex.base.ImageLoader;
import com.belsanex.base.util.PackageUtil;
import com.ixnobex.feature.download.core.model.DownloadTask;
import com.telteto.center.app.R;
import com.telteto.center.app.app.GameCenterApplication;
import com.telteto.center.app.download.ApkDownloadPrompt;
import com.telteto.center.app.download.apk.ApkChecker;
import com.telteto.center.app.model.GameItem;
import com.telteto.center.app.model.ModuleList;
import com.telteto.center.app.web.GameJumper;

public class AllGamesVH extends RecyclerView.ViewHolder {

    private Context mContext;
    private GameItem mInfo;
    private RelativeLayout mRootRl;
    private ImageView mIvIc;
    private TextView mTxText;
    private TextView mTxDes;
    /**
     * Set by setPlayBtnText during setInfo, and read by the click handler and the install
     * callback.
     */
    private boolean isApk = false;
    private TextView mIvPlay;
    private ListGamesAdapter mAdapter;
    private String mPageId;

    AllGamesVH(@NonNull View itemView, ListGamesAdapter adapter, String pageId) {
        super(itemView);
        mAdapter = adapter;
        mPageId = pageId;

        mRootRl = itemView.findViewById(2131296819);
        mIvIc = itemView.findViewById(R.id.iv_ic);
        mTxText = itemView.findViewById(R.id.tx_text);
        mTxDes = itemView.findViewById(R.id.tx_des);
        mIvPlay = itemView.findViewById(R.id.iv_play);
    }

    public void setInfo(final GameItem info, final Context context, final ModuleList moduleList, final String fromTab) {
        if (null == info) {
            return;
        }
        // Stored before setPlayBtnText runs, because that method passes mContext to ApkChecker.
        mContext = context;
        mInfo = info;

        String icon = mInfo.iconUrl;
        if (TextUtils.isEmpty(icon)) {
            icon = mInfo.picUrl;
        }
        ImageLoader.loadRoundedImage(context, icon, mIvIc);

        mTxText.setText(info.name);
        mTxDes.setText(info.description);

        // Must run before the isApk check below, since this call is what sets isApk for the item.
        setPlayBtnText(info);

        // Both handlers read mInfo and mContext at click time, so they follow the latest bound
        // game.
        mRootRl.setOnClickListener(v -> gamePlayBtnClick(moduleList, fromTab));
        mIvPlay.setOnClickListener(v -> gamePlayBtnClick(moduleList, fromTab));

        if (!isApk) {
            return;
        }

        if (PackageUtil.isInstalled(context, mInfo.packageName)) {
            return;
        }

        // addDownloadingGameVh skips holders already listed, so rebinding the same holder adds it
        // once.
        if (null != mAdapter) {
            mAdapter.addDownloadingGameVh(this);
        }
    }

    private void gamePlayBtnClick(ModuleList module, String fromPlaceHolder) {
        if (isApk) {
            Boolean isApkClick = Boolean.TRUE;
            ApkDownloadPrompt.show(mContext, mInfo);
        } else {
            GameJumper.jump(mContext, module, mInfo, fromPlaceHolder, mPageId);
        }
    }

    private void setPlayBtnText(GameItem info) {
        isApk = ApkChecker.isApkGame(info);
        if (isApk) {
            ApkChecker.showApkState(mContext, info, mIvPlay);
        } else {
            mIvPlay.setText(R.string.game_play_button);
        }
    }

    void onGameApkInstall(String pkg) {
        // The adapter passes null until an install is reported, so ordinary binds stop here.
        if (TextUtils.isEmpty(pkg)) {
            return;
        }

        if (!isApk || null == mInfo || TextUtils.isEmpty(mInfo.packageName)) {
            return;
        }

        // Only the row whose package matches switches to the play label.
        if (mInfo.packageName.equals(pkg)) {
            mIvPlay.setText(R.string.game_play_button);
        }
    }

    void onTaskStateChange(DownloadTask task) {
        if (null == task) {
            return;
        }
        // Uses the application context, so this path does not depend on the context stored by
        // setInfo.
        ApkChecker.showTaskState(GameCenterApplication.getApplication(), task, mInfo, mIvPlay);
    }

    /**
     * The row of the deleted package goes back to the install label.
     */
    void onTaskDelete(String pkg) {
        if (TextUtils.isEmpty(pkg) || mInfo == null || !pkg.equals(mInfo.packageName)) {
            return;
        }
        mIvPlay.setText(R.string.install);
    }
}
