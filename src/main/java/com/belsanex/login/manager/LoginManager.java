package com.belsanex.login.manager;

import android.app.Activity;
import android.content.Context;

import com.belsanex.base.RunTime;
import com.belsanex.login.LoginListener;
import com.belsanex.login.R;
import com.belsanex.login.UserManager;
import com.belsanex.login.logic.LogoutHandler;
import com.belsanex.login.model.GameCenterUser;
import com.belsanex.login.store.UserStore;
import com.belsanex.login.ui.login.LoginActivity;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The log-in event hub: holds the {@link LoginListener}s and hands them the outcome of log-in,
 * binding, user-info updates, state checks and logout; owns the {@link LogoutHandler}; answers
 * the log-in state questions of the screens (through {@link UserManager}). Reached as
 * {@code getInstance()}, {@code Holder.getInstance()} and {@code LoginEventDispatcher.getInstance()}.
 * Listener callbacks: onStateChanged(type, isLogin) log-in/bind success (type 1 phone, 2 Facebook,
 * 3 Google), onFailed(type, isLogin, status, msg), onProgress(what, success, msg, status) a user
 * info update, onResponse(loggedIn, status, msg) a state check, onCancel a cancelled log-in or
 * a logout.
 */
public final class LoginManager {

    public static final int TYPE_PHONE = 1;
    public static final int TYPE_FACEBOOK = 2;
    public static final int TYPE_GOOGLE = 3;

    /** Server status of a wrong SMS code. */
    public static final int STATUS_WRONG_CODE = 1002;
    /** Server status of an unknown or expired token. */
    public static final int STATUS_TOKEN_INVALID = 4009;

    private static final LoginManager INSTANCE = new LoginManager();

    public final List<LoginListener> listeners = new CopyOnWriteArrayList<>();

    public LogoutHandler logoutHandler;

    /** A log-in request is in flight (set by prepareLogin, cleared by its outcome). */
    private volatile boolean loginPending;

    /** The server refused the stored token: the user must log in again. */
    private volatile boolean forceLogin;

    private LoginManager() {
    }

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public static final class Holder {
        public static LoginManager getInstance() {
            return INSTANCE;
        }
    }

    public static final class LoginEventDispatcher {
        public static LoginManager getInstance() {
            return INSTANCE;
        }

        /** Tells every listener that the log-in flow was cancelled. */
        public static void dispatchCancel() {
            INSTANCE.loginPending = false;
            for (LoginListener listener : INSTANCE.listeners) {
                listener.onCancel();
            }
        }
    }

    public void addListener(LoginListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void addLoginListener(LoginListener listener) {
        addListener(listener);
    }

    public void removeListener(LoginListener listener) {
        listeners.remove(listener);
    }

    public synchronized void initLogoutHandler() {
        if (logoutHandler == null) {
            logoutHandler = new LogoutHandler();
        }
    }

    public void initLogic() {
        initLogoutHandler();
    }

    /** Called before a log-in request is sent. */
    public void prepareLogin() {
        initLogoutHandler();
        loginPending = true;
    }

    /** Log-in is possible unless a logout is still going on. */
    public boolean isLoginEnabled() {
        return logoutHandler == null || !logoutHandler.loggingOut;
    }

    /** A log-in request or a state check is in flight. */
    public boolean isLoginPending() {
        return loginPending || (logoutHandler != null && logoutHandler.stateChecker != null
                && logoutHandler.stateChecker.checking);
    }

    public boolean needForceLogin() {
        return forceLogin;
    }

    /** The log-in state needs a check before it is relied on. */
    public boolean needsRefresh() {
        return forceLogin || (logoutHandler != null && logoutHandler.stateChecker != null
                && logoutHandler.stateChecker.checking);
    }

    public boolean hasLoginUser() {
        return UserManager.getInstance().getCurrentUser() != null;
    }

    public boolean isLoggedIn() {
        return UserManager.getInstance().isLoggedIn();
    }

    public boolean isLogin() {
        return isLoggedIn();
    }

    public boolean isGuest() {
        return UserManager.getInstance().guest;
    }

    /** Uploads a new avatar for the current user; the outcome comes as onProgress("avatar", ...). */
    public void updateAvatar(String path) {
        initLogoutHandler();
        logoutHandler.updateAvatar(path);
    }

    public void dispatchStateChanged(int type, boolean isLogin) {
        loginPending = false;
        forceLogin = false;
        for (LoginListener listener : listeners) {
            listener.onStateChanged(type, isLogin);
        }
    }

    public void dispatchFailed(int type, boolean isLogin, int status, String msg) {
        loginPending = false;
        for (LoginListener listener : listeners) {
            listener.onFailed(type, isLogin, status, msg);
        }
    }

    public void dispatchProgress(String what, boolean success, String msg, int status) {
        for (LoginListener listener : listeners) {
            listener.onProgress(what, success, msg, status);
        }
    }

    /** The outcome of a state check; status 4009 means the token was refused. */
    public void dispatchResponse(boolean loggedIn, int status, String msg) {
        if (status == STATUS_TOKEN_INVALID) {
            forceLogin = true;
        }
        for (LoginListener listener : listeners) {
            listener.onResponse(loggedIn, status, msg);
        }
    }

    /** After a logout: nothing is pending and no new log-in is demanded. */
    public static void notifyLogout() {
        INSTANCE.loginPending = false;
        INSTANCE.forceLogin = false;
    }

    /** A forced log-in was left: it is no longer pending. */
    public static void cancel(Activity activity) {
        INSTANCE.loginPending = false;
    }

    /** Forgets the stored user (debug restart). */
    public static void reset() {
        UserStore.clear();
    }

    /** The text for a server status: known statuses have their own text, others the server's. */
    public static String getErrorMessage(Context context, int status, String msg) {
        if (context != null) {
            if (status == STATUS_WRONG_CODE) {
                return context.getString(R.string.login_err_wrong_code);
            }
            if (status == STATUS_TOKEN_INVALID) {
                return context.getString(R.string.login_err_token_invalid);
            }
        }
        return msg;
    }

    /**
     * End of a must-login flow: a user with a bound phone has its state checked again, a user
     * without one is sent back to the log-in screen to bind a phone.
     */
    public static void updateOrRelaunchLogin(Activity activity) {
        GameCenterUser user = UserManager.getInstance().getCurrentUser();
        if (user != null && user.phoneBound) {
            UserManager.refreshLoginState();
        } else {
            LoginActivity.launch(activity, RunTime.isDebug, true, true, false, "must_login");
        }
    }
}
