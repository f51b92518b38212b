/*
 * Binds one game card in the hot-games carousel. bind fills in the icon, name, background and
 * player-count text, and points both the card and its play button at the same choice: show the APK
 * prompt or jump with GameJumper. For an APK game that is not installed yet, bind also subscribes
 * downloadListener to GameDownloadCenter under the game's id. The listener reads the context and
 * gameItem fields stored by the latest bind, so bind must run before any task event is shown.
 * clear removes that subscription for the last bound game when the holder is released.
 */
package com.telteto.center.app.adapter.hot;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.belsanex.base.ImageLoader;
import com.belsanex.base.util.PackageUtil;
import com.ixnobex.feature.download.core.model.DownloadTask;
import com.telteto.center.app.GameDownloadCenter;
import com.telteto.center.app.R;
import com.telteto.center.app.download.ApkDownloadPrompt;
import com.telteto.center.app.download.apk.ApkChecker;
import com.telteto.center.app.model.GameItem;
import com.telteto.center.app.model.ModuleList;
import com.telteto.center.app.ui.base.AbsVh;
import com.telteto.center.app.ui.download.TaskListener;
import com.telteto.center.app.util.DeviceUtil;
import com.telteto.center.app.web.GameJumper;

import java.util.Map;

final class HotGameHolder extends AbsVh {

    private Context context;
    private GameItem gameItem;

    private ImageView icon;
    private TextView title;
    private ImageView bgImage;
    private View rootView;
    private Button playBtn;
    private TextView playerNumText;
    private String pageId;

    HotGameHolder(@NonNull View itemView, String pageId) {
        super(itemView);

        this.pageId = pageId;

        icon = itemView.findViewById(R.id.icon);
        title = itemView.findViewById(R.id.tv_game_name);
        playerNumText = itemView.findViewById(R.id.tv_gamer_number);
        rootView = itemView.findViewById(R.id.rl_root);
        bgImage = itemView.findViewById(R.id.bg_image);
        playBtn = itemView.findViewById(R.id.btn_play);
    }

    /**
     * Recomputed on each bind by ApkChecker.isApkGame. Both click handlers read it at click time,
     * so they follow the most recently bound game.
     */
    private boolean isApk = false;
    /**
     * There is one listener instance per holder, so it can be removed and re-added under a game id
     * without piling up copies. It repaints playBtn from each task state.
     */
    private TaskListener downloadListener = new TaskListener() {
        @Override
        public void onTaskStateChange(DownloadTask task) {
            ApkChecker.showTaskState(context, task, gameItem, playBtn);
        }
    };

    final void bind(GameItem info, Context context, Map<String, String> numberMap, boolean isGetNumSuc, ModuleList moduleList) {
        // A null item returns early, so the views keep whatever the previous bind put there.
        if (null == info) {
            return;
        }
        this.context = context;
        this.gameItem = info;

        // 游戏icon
        String picUrl = info.iconUrl;
        // Falls back to picUrl when iconUrl is null or empty.
        if (TextUtils.isEmpty(picUrl)) {
            picUrl = info.picUrl;
        }
        ImageLoader.loadRoundedImage(context, picUrl, icon);

        // 游戏名称
        title.setText(info.name);

        // 游戏背景图片
        GameItem.Background infoBg = info.getBackground();
        if (infoBg == null) {
            showDefaultIcon();
        } else {
            // 如果有图片背景
            if (!TextUtils.isEmpty(infoBg.imageUrl)) {
                ImageLoader.loadRoundedImagePlaceholder(context, infoBg.imageUrl, bgImage, R.drawable.shape_hot_game_default_bg, R.drawable.shape_hot_game_default_bg, 30);
            } else if (!TextUtils.isEmpty(infoBg.gradientColors)) {
                // 没有图片背景: 渐变色
                try {
                    // gradientColors is read as a comma-separated pair such as "#FF0000,#0000FF".
                    // With BOTTOM_TOP orientation the first color is the bottom and the second is
                    // the top, and any extra entries are ignored.
                    String[] colors = infoBg.gradientColors.split(",");
                    // With fewer than two entries, nothing is set on bgImage in this branch.
                    if (colors.length >= 2) {
                        GradientDrawable drawable = new GradientDrawable(
                                GradientDrawable.Orientation.BOTTOM_TOP,
                                new int[]{Color.parseColor(colors[0]), Color.parseColor(colors[1])});
                        ImageLoader.loadDrawableRounded(context, drawable, bgImage);
                    }
                } catch (Exception e) {
                    showDefaultIcon();
                }
            } else {
                showDefaultIcon();
            }
        }

        // There are three cases. A non-empty map gives this game's entry, or the device default
        // when the game is missing. An empty or null map after a successful fetch gives the
        // default, and before any fetch the text shows "0".
        if (null != numberMap && !numberMap.isEmpty()) {
            String playerNum = numberMap.get(info.gameId);
            if (TextUtils.isEmpty(playerNum)) {
                playerNum = DeviceUtil.getDefaultPlayerNum();
            }
            playerNumText.setText(String.format(context.getResources().getString(R.string.playing_player_num), playerNum));
        } else {
            if (isGetNumSuc) {
                playerNumText.setText(String.format(context.getResources().getString(R.string.playing_player_num), DeviceUtil.getDefaultPlayerNum()));
            } else {
                playerNumText.setText(String.format(context.getResources().getString(R.string.playing_player_num), "0"));
            }
        }

        isApk = ApkChecker.isApkGame(info);
        // The lambdas capture this bind's info and moduleList, replacing the listeners set by
        // earlier binds.
        rootView.setOnClickListener(v -> onRootClick(info, moduleList, context, v));
        playBtn.setOnClickListener(v -> onPlayClick(info, moduleList, context, v));

        if (!isApk) {
            return;
        }

        // 已安装则不再监听下载
        if (PackageUtil.isInstalled(context, info.packageName)) {
            return;
        }

        GameDownloadCenter.getInstance();
        // Removing first means a rebind to the same game never registers the same listener twice.
        GameDownloadCenter.removeTaskListener(info.gameId, downloadListener);
        GameDownloadCenter.getInstance();
        GameDownloadCenter.addTaskListener(info.gameId, downloadListener);
    }

    /**
     * A pageId of "5" switches the source tag from "main_slide" to "recommend_slide". onPlayClick
     * makes the same choice, so both entry points jump with the same origin.
     */
    private void onRootClick(GameItem itemInfo, ModuleList moduleList, Context context, View view) {
        String fromPlaceHolder = "main_slide";
        if ("5".equals(pageId)) {
            fromPlaceHolder = "recommend_slide";
        }
        if (isApk) {
            Boolean isApkClick = Boolean.TRUE;
            ApkDownloadPrompt.show(context, itemInfo);
        } else {
            GameJumper.jump(context, moduleList, itemInfo, fromPlaceHolder, pageId);
        }
    }

    private void onPlayClick(GameItem itemInfo, ModuleList moduleList, Context context, View view) {
        String fromPlaceHolder = "main_slide";
        if ("5".equals(pageId)) {
            fromPlaceHolder = "recommend_slide";
        }
        if (isApk) {
            Boolean isApkClick = Boolean.TRUE;
            ApkDownloadPrompt.show(context, itemInfo);
        } else {
            GameJumper.jump(context, moduleList, itemInfo, fromPlaceHolder, pageId);
        }
    }

    /**
     * 显示默认背景
     */
    private void showDefaultIcon() {
        bgImage.setImageResource(R.drawable.shape_hot_game_default_bg);
    }

    @Override
    public final void clear() {
        // Nothing was subscribed if bind never received a non-null item.
        if (gameItem == null) {
            return;
        }

        GameDownloadCenter.getInstance();
        GameDownloadCenter.removeTaskListener(gameItem.gameId, downloadListener);
    }
}
