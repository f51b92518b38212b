package com.belsanex.login.logic;

import android.text.TextUtils;

import com.belsanex.base.RunTime;
import com.belsanex.base.util.Logger;
import com.belsanex.login.UserManager;
import com.belsanex.login.api.request.AvatarUploadRequest;
import com.belsanex.login.api.request.TokenCheckRequest;
import com.belsanex.login.api.request.UpdateUserRequest;
import com.belsanex.login.manager.LoginManager;
import com.belsanex.login.model.GameCenterUser;
import com.belsanex.login.network.UserResponse;
import com.belsanex.network.base.BaseResponse;
import com.ixnobex.feature.network.okhttp.callback.ResponseCallback;

/**
 * The session side of the account: the logout in flight, the login-state (token) check and the
 * user-info updates of the current user.
 */
public final class LogoutHandler {

    /** A logout was started and its reply has not come yet. */
    public volatile boolean loggingOut;

    public StateChecker stateChecker;

    public synchronized void ensureStateChecker() {
        if (stateChecker == null) {
            stateChecker = new StateChecker();
        }
    }

    /**
     * Sends the non-empty ones of nickname and gender; {@code type} names the change in the
     * onProgress(type, success, msg, status) that follows.
     */
    public void updateUserInfo(String nickname, String gender, String type) {
        GameCenterUser user = UserManager.getInstance().getCurrentUser();
        if (user == null) {
            return;
        }
        UpdateUserRequest.create(RunTime.isDebug, user.userId, nickname, gender, new UserInfoCallback(this, type)).sendRequest();
    }

    /** Uploads the picture as the current user's avatar; then onProgress("avatar", ...). */
    public void updateAvatar(String path) {
        GameCenterUser user = UserManager.getInstance().getCurrentUser();
        if (user == null) {
            return;
        }
        AvatarUploadRequest.create(RunTime.isDebug, user.userId, path, new UserInfoCallback(this, "avatar")).sendRequest();
    }

    /** Reply of the logout request: the logout is over, whatever the reply. */
    public static final class LogoutCallback implements ResponseCallback<BaseResponse> {
        private final LogoutHandler handler;

        public LogoutCallback(LogoutHandler handler) {
            this.handler = handler;
        }

        @Override
        public void onResponseSuccess(BaseResponse data, Object request, boolean fromCache) {
            handler.loggingOut = false;
        }

        @Override
        public void onResponseFailure(Exception e, Object request) {
            Logger.log(e);
            handler.loggingOut = false;
        }
    }

    /**
     * Reply of a user-info fetch or update: the fields the server gives (non-empty ones) go into
     * the current user, then onProgress(type, success, msg, status).
     */
    public static final class UserInfoCallback implements ResponseCallback<UserResponse> {
        private final LogoutHandler handler;
        private final String type;

        public UserInfoCallback(LogoutHandler handler) {
            this(handler, "info");
        }

        public UserInfoCallback(LogoutHandler handler, String type) {
            this.handler = handler;
            this.type = type;
        }

        @Override
        public void onResponseSuccess(UserResponse data, Object request, boolean fromCache) {
            boolean success = data != null && data.isSuccess();
            GameCenterUser user = UserManager.getInstance().getCurrentUser();
            if (success && user != null && data.data != null) {
                GameCenterUser got = data.data;
                if (!TextUtils.isEmpty(got.nickname)) {
                    user.nickname = got.nickname;
                }
                if (!TextUtils.isEmpty(got.gender)) {
                    user.gender = got.gender;
                }
                if (!TextUtils.isEmpty(got.avatarUrl)) {
                    user.avatarUrl = got.avatarUrl;
                }
                UserManager.getInstance().setGameCenterUser(user);
            }
            LoginManager.getInstance().dispatchProgress(type, success,
                    data == null ? "" : data.msg, data == null ? -1 : data.status);
        }

        @Override
        public void onResponseFailure(Exception e, Object request) {
            Logger.log(e);
            LoginManager.getInstance().dispatchProgress(type, false, "", -1);
        }
    }

    /**
     * Checks the current user's token with the server: a valid token refreshes the user, a
     * refused one (4009) signs the user out and asks for a new log-in; the outcome goes to the
     * listeners as onResponse(loggedIn, status, msg). Disabled while logging out.
     */
    public static final class StateChecker implements ResponseCallback<UserResponse> {
        private volatile boolean enabled = true;
        public volatile boolean checking;

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }

        public void check() {
            GameCenterUser user = UserManager.getInstance().getCurrentUser();
            if (!enabled || user == null || TextUtils.isEmpty(user.token)) {
                LoginManager.getInstance().dispatchResponse(UserManager.getInstance().isLoggedIn(), 0, "");
                return;
            }
            checking = true;
            TokenCheckRequest.create(RunTime.isDebug, user.token, this).sendRequest();
        }

        @Override
        public void onResponseSuccess(UserResponse data, Object request, boolean fromCache) {
            checking = false;
            if (!enabled) {
                return;
            }
            if (data != null && data.status == LoginManager.STATUS_TOKEN_INVALID) {
                UserManager.getInstance().setGameCenterUser(null);
            } else if (data != null && data.isSuccess() && data.data != null) {
                GameCenterUser user = data.data;
                GameCenterUser current = UserManager.getInstance().getCurrentUser();
                if (TextUtils.isEmpty(user.token) && current != null) {
                    user.token = current.token;
                }
                UserManager.getInstance().setGameCenterUser(user);
            }
            LoginManager.getInstance().dispatchResponse(UserManager.getInstance().isLoggedIn(),
                    data == null ? -1 : data.status, data == null ? "" : data.msg);
        }

        @Override
        public void onResponseFailure(Exception e, Object request) {
            checking = false;
            Logger.log(e);
            LoginManager.getInstance().dispatchResponse(UserManager.getInstance().isLoggedIn(), -1, "");
        }
    }
}
