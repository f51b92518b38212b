/*
 * Only a parsed, successful reply that carries a user counts as a completed bind. Everything else
 * reports the failure with the phone login type, and the current user is left untouched.
 */
package com.belsanex.login.logic;

import com.belsanex.base.util.Logger;
import com.belsanex.login.UserManager;
import com.belsanex.login.manager.LoginManager;
import com.belsanex.login.model.GameCenterUser;
import com.belsanex.login.network.UserResponse;
import com.ixnobex.feature.network.okhttp.callback.ResponseCallback;

/**
 * Reply of binding a phone by SMS code: the user (now with the phone) becomes the current user
 * and the listeners get onStateChanged(1, false); a refused code gives onFailed(1, false, ...).
 */
public final class BindSmsCallback implements ResponseCallback<UserResponse> {

    private final LogoutHandler handler;

    public BindSmsCallback(LogoutHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onResponseSuccess(UserResponse data, Object request, boolean fromCache) {
        // A null data, meaning a reply that did not parse, reports status -1 and an empty message.
        // A refused reply passes on the server's status and msg.
        if (data == null || !data.isSuccess() || data.data == null) {
            LoginManager.getInstance().dispatchFailed(LoginManager.TYPE_PHONE, false,
                    data == null ? -1 : data.status, data == null ? "" : data.msg);
            return;
        }
        GameCenterUser user = data.data;
        GameCenterUser current = UserManager.getInstance().getCurrentUser();
        // The bind reply may leave the token out, so the current session's token is copied into
        // the user that is about to become current.
        if (user.token == null && current != null) {
            user.token = current.token;
        }
        // The user is applied before the state change is dispatched, so listeners are told only
        // after SmsCallback.LoggedIn.apply has run.
        SmsCallback.LoggedIn.apply(handler, user);
        LoginManager.getInstance().dispatchStateChanged(LoginManager.TYPE_PHONE, false);
    }

    @Override
    public void onResponseFailure(Exception e, Object request) {
        // A transport failure has no server status, so -1 and an empty message are reported.
        Logger.log(e);
        LoginManager.getInstance().dispatchFailed(LoginManager.TYPE_PHONE, false, -1, "");
    }
}
