/*
 * Shows one game in the all-games list: icon, name, description and a play button whose text and
 * click action depend on whether ApkChecker treats the game as an APK. setInfo binds the game and
 * sets isApk through setPlayBtnText. For APK games that are not yet installed, it also registers
 * the holder with CenterAdapter, so download-state changes and deletions reach it. Installs arrive
 * through onGameApkInstall on each bind.
 */
package com.telteto.center.app.adapter.center;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.belsanex.base.ImageLoader;
import com.belsanex.base.util.PackageUtil;
import com.ixnobex.feature.download.core.model.DownloadTask;
import com.telteto.center.app.DownloadManager;
import com.telteto.center.app.helper.ActionHelper;
import com.telteto.center.app.download.apk.ApkChecker;
import com.telteto.center.app.model.GameItem;
import com.telteto.center.app.model.ModuleList;
import com.telteto.center.app.ui.base.AbsVh;
import com.telteto.center.app.web.GameJumper;

public class CenterAllItemVh extends AbsVh {

    private TextView mTxDes, mIvPlay;
    private TextView mTxText;
    private ImageView mIvIc;
    private RelativeLayout mRootRl;
    private Context mContext;

    /**
     * Set by setPlayBtnText for the current game; setInfo, the click handler and onGameApkInstall
     * all read it.
     */
    private boolean isApk = false;
    private GameItem mInfo;
    private CenterAdapter mCenterAdapter;
    private String mPageId;

    CenterAllItemVh(Context context, @NonNull View itemView, CenterAdapter adapter, String pageId) {
        super(itemView);
        mPageId = pageId;

        mContext = context;
        mCenterAdapter = adapter;

        mRootRl = (RelativeLayout) itemView.findViewById(2131296819);
        mIvIc = (ImageView) itemView.findViewById(2131296816);
        mTxText = (TextView) itemView.findViewById(2131296818);
        mTxDes = (TextView) itemView.findViewById(2131296815);
        mIvPlay = (TextView) itemView.findViewById(2131296817);
    }

    void setInfo(final ModuleList classifyItem, final GameItem info) {
        if (info == null) {
            return;
        }

        mInfo = info;

        // iconUrl takes priority; picUrl is the fallback when it is empty.
        String url = TextUtils.isEmpty(info.iconUrl) ? info.picUrl : info.iconUrl;
        ImageLoader
                .loadRoundedImage(mContext, url, mIvIc);

        mTxText.setText(info.name);
        mTxDes.setText(info.description);
        // Must run before the isApk check below, because it sets isApk for this game.
        setPlayBtnText(info);

        // The whole row and the button trigger the same action.
        mRootRl.setOnClickListener(v -> gamePlayBtnClick(classifyItem, info));
        mIvPlay.setOnClickListener(v -> gamePlayBtnClick(classifyItem, info));

        if (!isApk) {
            return;
        }

        boolean installed = PackageUtil
                .isAppInstalled(mContext, info.packageName);
        if (installed) {
            return;
        }

        DownloadManager.getInstance();

        // Only uninstalled APK games register, so only they get onTaskStateChange and
        // onReceiveDelete.
        if (mCenterAdapter != null) {
            mCenterAdapter.addCenterAllItemVh(this);
        }
    }

    public void onTaskStateChange(DownloadTask task) {
        ApkChecker.updatePlayButtonState(mContext, task, mInfo, mIvPlay);
    }

    private void setPlayBtnText(GameItem info) {
        isApk = ApkChecker.isApkGame(info);
        if (isApk) {
            ApkChecker.setPlayButtonState(mContext, info, mIvPlay);
        } else {
            mIvPlay.setText(2131689909);
        }
    }

    private void gamePlayBtnClick(ModuleList moduleList, GameItem info) {
        // Source tag for GameJumper: page id 5 reports recommend_all instead of main_all.
        String source = "main_all";
        if ("5".equals(mPageId)) {
            source = "recommend_all";
        }

        // APK games go to ActionHelper and never reach GameJumper.
        if (isApk) {
            ActionHelper.handleApkGameClick(mContext, info);
            return;
        }

        GameJumper.jump(mContext, moduleList, info, source, mPageId);
    }

    void onReceiveDelete(String pkg) {
        if (TextUtils.isEmpty(pkg) || mInfo == null) {
            return;
        }

        // Changes the button text only when the deleted package belongs to this game.
        if (pkg.equals(mInfo.packageName)) {
            mIvPlay.setText(2131689611);
        }
    }

    @Override
    public void clear() {
        // The context is dropped only once a game has been bound.
        if (mContext != null && mInfo != null) {
            mContext = null;
        }
    }

    void onGameApkInstall(String pkg) {
        if (TextUtils.isEmpty(pkg) || !isApk || mInfo == null
                || TextUtils.isEmpty(mInfo.packageName)) {
            return;
        }

        // When the installed package matches, the button shows the same text resource used for
        // non-APK games.
        if (mInfo.packageName
                        .equals(pkg)) {
            mIvPlay.setText(2131689909);
        }
    }
}
