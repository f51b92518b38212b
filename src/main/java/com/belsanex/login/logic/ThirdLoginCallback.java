package com.belsanex.login.logic;

import com.belsanex.base.util.Logger;
import com.belsanex.login.manager.LoginManager;
import com.belsanex.login.network.UserResponse;
import com.ixnobex.feature.network.okhttp.callback.ResponseCallback;

/**
 * Reply of a Facebook (type 2) or Google (type 3) log-in with the server: the user becomes the
 * current user and the listeners get onStateChanged(type, true), else onFailed(type, true, ...).
 */
public final class ThirdLoginCallback implements ResponseCallback<UserResponse> {

    private final int type;
    private final Runnable done;

    public ThirdLoginCallback(int type, Runnable done) {
        this.type = type;
        this.done = done;
    }

    @Override
    public void onResponseSuccess(UserResponse data, Object request, boolean fromCache) {
        done.run();
        if (data == null || !data.isSuccess() || data.data == null) {
            LoginManager.getInstance().dispatchFailed(type, true, data == null ? -1 : data.status, data == null ? "" : data.msg);
            return;
        }
        LoginManager.getInstance().initLogoutHandler();
        SmsCallback.LoggedIn.apply(LoginManager.getInstance().logoutHandler, data.data);
        LoginManager.getInstance().dispatchStateChanged(type, true);
    }

    @Override
    public void onResponseFailure(Exception e, Object request) {
        done.run();
        Logger.log(e);
        LoginManager.getInstance().dispatchFailed(type, true, -1, "");
    }
}
