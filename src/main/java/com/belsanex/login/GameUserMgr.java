/*
 * Exposes the login session as one shared instance whose methods all forward to UserManager. Login
 * state and the current user come from UserManager's instance. Listeners, launching the login
 * screen and refreshing the state go through UserManager's static methods. Each group of sibling
 * methods gives the same result: addListener and registerListener, removeListener and
 * unregisterListener, isLoggedIn, getLoggedIn and isLogin, and so on.
 */
package com.belsanex.login;

import android.app.Activity;
import android.content.Context;

import com.belsanex.login.model.GameCenterUser;

/**
 * The user session under the name the lobby, task and withdraw screens use: every call is handed
 * on to {@link UserManager}. The fields {@code isLogin} and {@code user} are UserManager's
 * logged-in flag and user, kept equal by UserManager.setGameCenterUser.
 */
public final class GameUserMgr {

    private static final GameUserMgr INSTANCE = new GameUserMgr();

    /**
     * No method here reads isLogin or user; the getters ask UserManager every time.
     */
    public volatile boolean isLogin;

    public volatile GameCenterUser user;

    private GameUserMgr() {
    }

    public static GameUserMgr getInstance() {
        return INSTANCE;
    }

    /**
     * Companion.getInstance returns the same single instance as getInstance.
     */
    public static final class Companion {
        public static GameUserMgr getInstance() {
            return INSTANCE;
        }
    }

    public boolean isLoggedIn() {
        return UserManager.getInstance().isLoggedIn();
    }

    public boolean getLoggedIn() {
        return isLoggedIn();
    }

    public boolean isLogin() {
        return isLoggedIn();
    }

    public GameCenterUser getCurrentUser() {
        return UserManager.getInstance().getCurrentUser();
    }

    public GameCenterUser getUser() {
        return getCurrentUser();
    }

    public void addListener(LoginListener listener) {
        UserManager.addListener(listener);
    }

    public void removeListener(LoginListener listener) {
        UserManager.removeListener(listener);
    }

    public void registerListener(LoginListener listener) {
        UserManager.addListener(listener);
    }

    public void unregisterListener(LoginListener listener) {
        UserManager.removeListener(listener);
    }

    public void launchLogin(Context context, String from) {
        UserManager.launchLogin(context, from);
    }

    /**
     * The static form needs no instance. Both login overloads and launchLogin end in the same
     * UserManager.launchLogin call.
     */
    public static void login(Context context, String from) {
        UserManager.launchLogin(context, from);
    }

    public void login(Activity activity, String from) {
        UserManager.launchLogin(activity, from);
    }

    public void refreshLoginState() {
        UserManager.refreshLoginState();
    }
}
