/*
 * Defines the game center screen's view and presenter. The presenter loads, refreshes and logs in.
 * The view receives modules, classify tabs with their pages, a recent game list, the user, and
 * install and delete events, and it shows or hides the tap-to-refresh bar and the loading dialog.
 */
package com.telteto.center.app.ui.frm.center;

import androidx.fragment.app.Fragment;

import com.belsanex.base.ui.BasePresenter2;
import com.belsanex.base.ui.BaseView;
import com.belsanex.login.model.GameCenterUser;
import com.telteto.center.app.model.GameItem;
import com.telteto.center.app.model.ModuleList;

import java.util.List;

public interface GameCenterContract {

    interface GameCenterView extends BaseView<GameCenterPresenter> {

        /**
         * The fragment names the third argument status and passes it on to its adapter.
         */
        void setAllInfo(List<ModuleList> modules, ModuleList recentlyList, int level);

        void setClassifyList(String[] tabs, Fragment[] fragments);

        void setRecentlyList(List<GameItem> info);

        void setGameCenterUser(GameCenterUser user);

        void showTapRefreshLv();

        void hideTapRefreshLv();

        void onGameApkInstall(String pkg);

        void onReceiveDelete(String pkg);

        void showLoadingDialog();

        void hideLoadingDialog();
    }

    interface GameCenterPresenter extends BasePresenter2<GameCenterView> {

        void loadData();

        void login();

        void refreshData();

    }
}
