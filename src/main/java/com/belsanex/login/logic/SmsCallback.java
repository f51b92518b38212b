package com.belsanex.login.logic;

import com.belsanex.base.util.Logger;
import com.belsanex.login.UserManager;
import com.belsanex.login.manager.LoginManager;
import com.belsanex.login.network.UserResponse;
import com.ixnobex.feature.network.okhttp.callback.ResponseCallback;

/**
 * Reply of the log-in by SMS code: the user becomes the current user and the listeners get
 * onStateChanged(1, true); a refused code gives onFailed(1, true, status, msg).
 */
public final class SmsCallback implements ResponseCallback<UserResponse> {

    private final LogoutHandler handler;

    public SmsCallback(LogoutHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onResponseSuccess(UserResponse data, Object request, boolean fromCache) {
        if (data == null || !data.isSuccess() || data.data == null) {
            LoginManager.getInstance().dispatchFailed(LoginManager.TYPE_PHONE, true,
                    data == null ? -1 : data.status, data == null ? "" : data.msg);
            return;
        }
        LoggedIn.apply(handler, data.data);
        LoginManager.getInstance().dispatchStateChanged(LoginManager.TYPE_PHONE, true);
    }

    @Override
    public void onResponseFailure(Exception e, Object request) {
        Logger.log(e);
        LoginManager.getInstance().dispatchFailed(LoginManager.TYPE_PHONE, true, -1, "");
    }

    /** What every successful log-in does: keep the user, and let the state checker run again. */
    static final class LoggedIn {
        static void apply(LogoutHandler handler, com.belsanex.login.model.GameCenterUser user) {
            UserManager.getInstance().setGameCenterUser(user);
            if (handler != null) {
                handler.loggingOut = false;
                handler.ensureStateChecker();
                handler.stateChecker.setEnabled(true);
            }
        }
    }
}
