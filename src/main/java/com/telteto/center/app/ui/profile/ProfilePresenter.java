/*
 * Connects the profile screen to the login module. The constructor registers a listener with
 * LoginManager, and its callbacks refresh the view from UserManager's current user, close the
 * dialog, report results or log the user out. Requests go out through LoginManager, and destroy
 * unregisters the listener and drops the activity. picSource carries the avatar's camera or
 * gallery origin from uploadAvatar to the later avatar progress report.
 */
package com.telteto.center.app.ui.profile;

import android.app.Activity;
import android.text.TextUtils;

import com.belsanex.analytics.SettingEvents;
import com.belsanex.base.RunTime;
import com.belsanex.base.ui.BasePresenter;
import com.belsanex.base.ui.dialog.LoadingDialog;
import com.belsanex.base.util.JsonUtil;
import com.belsanex.base.util.Logger;
import com.belsanex.login.LoginListener;
import com.belsanex.login.UserManager;
import com.belsanex.login.api.request.UserInfoRequest;
import com.belsanex.login.manager.LoginManager;
import com.belsanex.login.logic.LogoutHandler;
import com.belsanex.login.model.GameCenterUser;

public final class ProfilePresenter extends BasePresenter<ProfileContract.View>
        implements ProfileContract.Presenter {

    /**
     * -99 means no upload is pending. -1 is reported as camera and any other value as gallery, and
     * the field resets to -99 after each avatar report.
     */
    int picSource = -99;
    private Activity activity;
    private LoadingDialog loadingDialog;

    /**
     * onStateChanged, onProgress and onResponse refresh the view from the current user. onFailed
     * only logs, and onCancel closes the screen when a view is attached.
     */
    private LoginListener loginListener = new LoginListener() {
        @Override
        public void onStateChanged(int state, boolean isLogin) {
            super.onStateChanged(state, isLogin);
            Logger.log("ProfilePresenter", "onLoginOrBindSuc -> type:" + state + ", is login:" + isLogin);
            refreshUserInfo();
        }

        @Override
        public void onFailed(int state, boolean isLogin, int resCode, String msg) {
            super.onFailed(state, isLogin, resCode, msg);
            Logger.log("ProfilePresenter", "onLoginOrBindFail -> type:" + state + ", is login:" + isLogin
                    + ", status:" + resCode + ", msg:" + msg);
        }

        @Override
        public void onProgress(String type, boolean isSuccess, String msg, int code) {
            super.onProgress(type, isSuccess, msg, code);
            Logger.log("ProfilePresenter", "onUserInfoUpdate -> type:" + type);
            // The loading dialog closes for every progress type. Results are then reported for
            // nickname, gender or avatar; any other type only refreshes the view.
            dismissDialog();

            if (RunTime.isDebug) {
                Logger.log("ProfilePresenter", "receive notify update. game user ->"
                        + JsonUtil.toJson(UserManager.InstanceHolder.getInstance().currentUser));
            }

            refreshUserInfo();

            // sdk反馈，个人信息更新后上报结果
            if ("nickname".equals(type)) {
                if (isSuccess) {
                    SettingEvents.reportInfoModifyResult("suc", "", "nickname");
                } else {
                    SettingEvents.reportInfoModifyResult("fail", msg, "nickname");
                }
            } else if ("gender".equals(type)) {
                if (isSuccess) {
                    SettingEvents.reportInfoModifyResult("suc", "", "gender");
                } else {
                    SettingEvents.reportInfoModifyResult("fail", msg, "gender");
                }
            } else if ("avatar".equals(type)) {
                if (isSuccess) {
                    SettingEvents.reportAvatarUploadResult("suc", "",
                            picSource == -1 ? "camera" : "gallery");
                } else {
                    SettingEvents.reportAvatarUploadResult("fail", msg,
                            picSource == -1 ? "camera" : "gallery");
                }
                picSource = -99;
            }
        }

        @Override
        public void onCancel() {
            super.onCancel();
            Logger.log("ProfilePresenter", "onLogout ->");
            if (view == null) {
                return;
            }
            view.userLogout();
        }

        @Override
        public void onResponse(boolean isMain, int result, String msg) {
            super.onResponse(isMain, result, msg);
            refreshUserInfo();
        }
    };

    public ProfilePresenter(Activity context, ProfileContract.View view) {
        super(view);
        activity = context;
        UserManager.InstanceHolder.getInstance();
        // This registration pairs with the removal in destroy; without destroy the listener, and
        // this presenter with it, stay registered on LoginManager.
        LoginManager.Holder.getInstance().addLoginListener(loginListener);
    }

    @Override
    public void refreshUserInfo() {
        // A missing user still refreshes the view: an empty avatar path is loaded, the bind row is
        // shown and gender falls back to female. Gender matches M ignoring case, so "m" shows male
        // while null or any other value shows female. An empty nickname leaves the shown name
        // unchanged.
        GameCenterUser user = UserManager.InstanceHolder.getInstance().currentUser;
        String nick = user != null ? user.nickname : "";
        if (!TextUtils.isEmpty(nick)) {
            if (view != null) {
                view.setName(nick);
            }
        }

        String avatar = user != null ? user.avatarUrl : "";
        if (view != null) {
            view.loadAvatar(avatar);
        }

        if (user != null && user.gender != null && "M".equalsIgnoreCase(user.gender)) {
            if (view != null) {
                view.setGender("M", false);
            }
        } else {
            if (view != null) {
                view.setGender("F", false);
            }
        }
        if (user != null && user.phoneBound) {
            if (view != null) {
                view.setBindPHoneVisible(false);
            }
        } else {
            if (view != null) {
                view.setBindPHoneVisible(true);
            }
        }
    }

    @Override
    public void login() {
        UserManager.InstanceHolder.getInstance();
        UserManager.launchLoginForced(activity, "profile_btn");
    }

    @Override
    public void destroy() {
        // Releases and dismisses the dialog, unregisters the login listener and clears the
        // activity reference before the base teardown.
        activity = null;
        if (loadingDialog != null) {
            loadingDialog.release();
        }
        dismissDialog();
        UserManager.InstanceHolder.getInstance();
        LoginManager.Holder.getInstance().removeListener(loginListener);
        super.destroy();
    }

    @Override
    public void uploadAvatar(String path, int source) {
        // The dialog is created on the first upload and shown again on later ones; picSource is
        // stored for the avatar report in onProgress.
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog.showLoading(activity);
        } else {
            loadingDialog.show();
        }

        UserManager.InstanceHolder.getInstance();
        LoginManager.Holder.getInstance().updateAvatar(path);
        picSource = source;
    }

    @Override
    public void updateGender(String result) {
        GameCenterUser user = UserManager.InstanceHolder.getInstance().currentUser;
        // Sends only when a stored gender exists and differs ignoring case: stored F with result
        // "f" sends nothing, while stored F with result M sends M. With no user or no stored
        // gender nothing is sent.
        if (user != null && user.gender != null && !user.gender.equalsIgnoreCase(result)) {
            UserManager.InstanceHolder.getInstance();
            LoginManager loginManager = LoginManager.Holder.getInstance();
            loginManager.initLogic();
            loginManager.logoutHandler.updateUserInfo("", result, "gender");
        }
    }

    final void dismissDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void fetchUserInfo() {
        UserManager.InstanceHolder.getInstance();
        LoginManager loginManager = LoginManager.Holder.getInstance();
        loginManager.initLogic();
        LogoutHandler logoutHandler = loginManager.logoutHandler;
        GameCenterUser gameCenterUser = UserManager.InstanceHolder.getInstance().currentUser;
        if (gameCenterUser != null) {
            UserInfoRequest.create(RunTime.isDebug, gameCenterUser.userId, new LogoutHandler.UserInfoCallback(logoutHandler)).sendRequest();
        }
    }
}
