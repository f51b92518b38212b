/*
 * Holds the signed-in game-center user as a single process-wide instance and keeps the rest of the
 * app in step with it. setGameCenterUser sets the user, derives the login and guest flags, pushes
 * the user id and login type into NetworkConstants, saves or clears the stored copy, and mirrors
 * the result into GameUserMgr. The static helpers open the login screen and register listeners on
 * LoginManager's dispatcher. They also drive logout and state checks through its LogoutHandler,
 * calling initLogoutHandler before each use.
 */
package com.belsanex.login;

import android.content.Context;
import android.text.TextUtils;

import com.belsanex.base.AppAnalytics;
import com.belsanex.base.RunTime;
import com.belsanex.base.util.JsonUtil;
import com.belsanex.base.util.Logger;
import com.belsanex.login.api.request.LogoutRequest;
import com.belsanex.login.manager.LoginManager;
import com.belsanex.login.logic.LogoutHandler;
import com.belsanex.login.model.GameCenterUser;
import com.belsanex.login.store.UserStore;
import com.belsanex.login.ui.login.LoginActivity;
import com.belsanex.network.constant.NetworkConstants;

import java.util.List;

/**
 * 用户数据及状态管理
 */
public final class UserManager {

    public static final class InstanceHolder {
        private static UserManager instance = new UserManager();

        public static UserManager getInstance() {
            return instance;
        }
    }

    public static final class Holder {
        public static UserManager getInstance() {
            return InstanceHolder.getInstance();
        }
    }

    public static final class Companion {
        public static UserManager getInstance() {
            return InstanceHolder.getInstance();
        }
    }

    public static UserManager getInstance() {
        return InstanceHolder.getInstance();
    }

    /**
     * Starts with the user kept by the last run, if any.
     */
    UserManager() {
        // This runs inside InstanceHolder's static init. The field initializers below run before
        // this body, so their false defaults do not undo the flags set here.
        GameCenterUser stored = UserStore.load();
        if (stored != null) {
            setGameCenterUser(stored);
        }
    }

    public volatile GameCenterUser currentUser;

    public volatile boolean loggedIn = false;

    public volatile boolean guest = false;

    public final GameCenterUser getCurrentUser() {
        return currentUser;
    }

    public final boolean isLoggedIn() {
        return loggedIn;
    }

    /**
     * Synchronized so that two updates cannot interleave their flag, network and store writes;
     * readers use the volatile fields without taking the lock.
     */
    public final synchronized void setGameCenterUser(GameCenterUser gameCenterUser) {
        this.currentUser = gameCenterUser;
        if (gameCenterUser != null) {
            this.currentUser.phone = gameCenterUser.phone;
            // A phone counts as bound only when the string is neither null nor empty.
            this.currentUser.phoneBound = !TextUtils.isEmpty(currentUser.phone);
            NetworkConstants.getInstance().setUserId(gameCenterUser.userId);
            // This is an exact, case-sensitive match; any other identityType, including null,
            // counts as a full login.
            if ("guest".equals(gameCenterUser.identityType)) {
                loggedIn = false;
                guest = true;
            } else {
                loggedIn = true;
                guest = false;
            }
            // The first match sets the login type: a bound phone, then google, then facebook
            // (case-insensitive), else login_half. For example, a guest with no phone gets
            // login_half, and a google user with a phone gets login_full.
            if (currentUser.phoneBound) {
                NetworkConstants.getInstance().setLoginType("login_full");
            } else if ("google".equalsIgnoreCase(gameCenterUser.identityType)) {
                NetworkConstants.getInstance().setLoginType("login_google");
            } else if ("facebook".equalsIgnoreCase(gameCenterUser.identityType)) {
                NetworkConstants.getInstance().setLoginType("login_facebook");
            } else {
                NetworkConstants.getInstance().setLoginType("login_half");
            }
            LoginManager.LoginEventDispatcher.getInstance();
            if (currentUser != null) {
                UserStore.save(currentUser);
            }
        } else {
            // A null user means signed out: both flags are cleared, the login type becomes guest,
            // the user id is emptied and the stored copy is removed.
            this.loggedIn = false;
            this.guest = false;
            NetworkConstants.getInstance().setLoginType("guest");
            NetworkConstants.getInstance().setUserId("");
            LoginManager.LoginEventDispatcher.getInstance();
            UserStore.clear();
        }
        // Copied last, so GameUserMgr gets the same user and login flag on both the set and the
        // clear path.
        GameUserMgr.getInstance().user = currentUser;
        GameUserMgr.getInstance().isLogin = loggedIn;
        if (RunTime.isDebug) {
            Logger.debug("UserMgr", "setGameCenterUser -->" + JsonUtil.toJson(currentUser));
        }
    }

    /**
     * 普通入口
     */
    public static void launchLogin(Context context, String from) {
        // A null context returns without opening the login screen.
        if (context == null) {
            return;
        }
        LoginManager.LoginEventDispatcher.getInstance();
        LoginActivity.launch(context, RunTime.isDebug, false, false, false, from);
    }

    /**
     * 强制要求绑定手机号
     */
    public static void launchLoginForced(Context context, String from) {
        if (context == null) {
            return;
        }
        LoginManager.LoginEventDispatcher.getInstance();
        // Setting the third flag to true is the only difference from launchLogin, which passes
        // false there.
        LoginActivity.launch(context, RunTime.isDebug, true, false, false, from);
    }

    /**
     * 添加登录流程回调监听
     */
    public static void addListener(LoginListener loginListener) {
        LoginManager.LoginEventDispatcher.getInstance().addListener(loginListener);
    }

    public static void removeListener(LoginListener loginListener) {
        LoginManager.LoginEventDispatcher.getInstance().removeListener(loginListener);
    }

    public final void startWebLogin(Context context) {
        // A logged-in user with a bound phone gets nothing. A logged-in user without one is sent
        // to the forced login (web_btn). Guests and no user get the normal login (web_login),
        // since guests have loggedIn set to false.
        if (loggedIn && currentUser != null) {
            if (!currentUser.phoneBound) {
                launchLoginForced(context, "web_btn");
            }
        } else {
            launchLogin(context, "web_login");
        }
    }

    /**
     * 退出登录相关清理
     */
    public static void logout() {
        LoginManager loginManager = LoginManager.LoginEventDispatcher.getInstance();
        loginManager.initLogoutHandler();
        LogoutHandler logoutHandler = loginManager.logoutHandler;
        GameCenterUser user = InstanceHolder.getInstance().currentUser;
        // 已在退出中时不重复处理
        if (user != null && !logoutHandler.loggingOut) {
            logoutHandler.loggingOut = true;
            AppAnalytics.onLogout();
            if (logoutHandler.stateChecker != null) {
                logoutHandler.stateChecker.setEnabled(false);
            }
            // The token comes from the user captured above, before the next line clears the user,
            // so the logout request still carries it.
            LogoutRequest.create(RunTime.isDebug, user.token, new LogoutHandler.LogoutCallback(logoutHandler)).sendRequest();
            InstanceHolder.getInstance().setGameCenterUser(null);
            List<LoginListener> listeners = LoginManager.LoginEventDispatcher.getInstance().listeners;
            if (listeners != null && !listeners.isEmpty()) {
                // Listeners hear onCancel only after the user is already cleared;
                // LoginManager.notifyLogout runs after all of them.
                for (LoginListener listener : listeners) {
                    listener.onCancel();
                }
            }
            LoginManager.LoginEventDispatcher.getInstance();
            LoginManager.notifyLogout();
        }
    }

    /**
     * 刷新登录状态
     */
    public static void refreshLoginState() {
        LoginManager loginManager = LoginManager.LoginEventDispatcher.getInstance();
        loginManager.initLogoutHandler();
        LogoutHandler logoutHandler = loginManager.logoutHandler;
        // ensureStateChecker must run before stateChecker is used. Unlike checkLoginState, this
        // starts a check even while one is running.
        logoutHandler.ensureStateChecker();
        logoutHandler.stateChecker.check();
    }

    /**
     * 未在检测中时，检测登录状态
     */
    public static void checkLoginState() {
        LoginManager loginManager = LoginManager.LoginEventDispatcher.getInstance();
        loginManager.initLogoutHandler();
        LogoutHandler logoutHandler = loginManager.logoutHandler;
        logoutHandler.ensureStateChecker();
        if (!logoutHandler.stateChecker.checking) {
            logoutHandler.stateChecker.check();
        }
    }

    public static boolean isLoginReady() {
        // True only when login is enabled and no login is pending.
        return LoginManager.LoginEventDispatcher.getInstance().isLoginEnabled() && !LoginManager.LoginEventDispatcher.getInstance().isLoginPending();
    }
}
