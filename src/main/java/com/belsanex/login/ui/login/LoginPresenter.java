/*
 * Drives the phone login screen. startLogin loads the nation list and, for phone binding, a stored
 * bind-phone guide, handing both to TaskRunner. sendPhoneCode first gets a key and recaptcha from
 * TokenRequest, then sends a BindPhoneRequest with the nation code and number, and
 * OpenCodeCallback finishes the flow by opening the code screen. OpenCodeCallback reads and resets
 * the package-visible requesting and activity fields. A LoginListener registered in the
 * constructor reports third-party logins and closes the screen, so onDetach must run to unregister
 * it.
 */
package com.belsanex.login.ui.login;

import android.app.Activity;
import android.text.TextUtils;

import com.belsanex.analytics.AnalyticsClient;
import com.belsanex.analytics.LoginEvents;
import com.belsanex.analytics.report.Analytics;
import com.belsanex.analytics.report.RedeemManager;
import com.belsanex.base.RunTime;
import com.belsanex.base.model.BindPhoneGuide;
import com.belsanex.base.ui.BasePresenter;
import com.belsanex.base.util.JsonUtil;
import com.belsanex.base.util.Logger;
import com.belsanex.login.LoginListener;
import com.belsanex.login.R;
import com.belsanex.login.UserManager;
import com.belsanex.login.logic.NationLoadRequest;
import com.belsanex.login.logic.NationLoader;
import com.belsanex.login.manager.LoginManager;
import com.belsanex.login.model.GameCenterUser;
import com.belsanex.login.network.BindPhoneRequest;
import com.belsanex.login.network.LoginResponse;
import com.belsanex.login.network.NationModel;
import com.belsanex.login.network.NationRequest;
import com.belsanex.login.network.TokenRequest;
import com.belsanex.storage.LocalStorage;
import com.ixnobex.feature.network.okhttp.callback.ResponseCallback;
import com.ixnobex.library.base.util.thread.TaskRunner;

import java.util.List;

public final class LoginPresenter extends BasePresenter<LoginContract.View> implements LoginContract.Presenter {

    /**
     * Set to null in onDetach. The response callbacks return early when it is null, since no
     * context is left for error strings.
     */
    Activity activity;
    /**
     * True while a token-then-bind request chain is in flight. sendPhoneCode drops calls while it
     * is set, and each failure path and OpenCodeCallback clear it.
     */
    boolean requesting = false;

    private NationLoader nationLoader;

    private boolean bindPhoneFlag;
    /**
     * The entrance passed to startLogin. The values "task_login" and "redeem_login" select extra
     * reporting in loginListener.
     */
    String taskType;

    public LoginPresenter(Activity activity, LoginContract.View view) {
        super(view);
        this.activity = activity;
        // Registered here and removed in onDetach. A presenter that is never detached stays
        // registered with the dispatcher.
        LoginManager.LoginEventDispatcher.getInstance().addListener(loginListener);
        nationLoader = new NationLoader();
    }

    @Override
    public void onDetach() {
        activity = null;
        LoginManager.LoginEventDispatcher.getInstance().removeListener(loginListener);
        super.onDetach();
    }

    @Override
    public void startLogin(boolean isFromBindPhone, String entrance) {
        bindPhoneFlag = isFromBindPhone;
        taskType = entrance;
        TaskRunner.execute(1, () -> loadNationList());
        if (isFromBindPhone) {
            TaskRunner.execute(1, () -> loadBindPhoneGuide());
        }
    }

    private void loadNationList() {
        if (nationLoader != null) {
            // onNationListLoaded is passed as the result handler. It ignores null or empty lists,
            // so the view keeps whatever nations it already shows.
            NationRequest nationRequest = NationRequest.create(RunTime.isDebug, new NationLoadRequest(nationLoader, this::onNationListLoaded));
            nationRequest.sendRequest();
        }
    }

    private void onNationListLoaded(List<NationModel.Nation> nations) {
        if (nations == null || nations.isEmpty()) {
            return;
        }
        if (view != null) {
            view.setNationList(nations);
        }
    }

    @Override
    public void sendPhoneCode(String phone) {
        final String sendPhone = phone;
        //检测手机号
        if (isPhoneValid(phone)) {
            // A second tap while the token or bind request is still pending returns here, so only
            // one request chain runs at a time. No analytics event is sent for the dropped tap.
            if (requesting) {
                return;
            }
            requesting = true;
            TokenRequest.create(RunTime.isDebug, new ResponseCallback() {
                @Override
                public void onResponseSuccess(Object result, Object other, boolean fromEmptyCache) {
                    LoginResponse loginResponse = (LoginResponse) result;
                    if (loginResponse == null) {
                        requesting = false;
                        if (activity == null) {
                            return;
                        }
                        String sysErrorMsg = "";
                        // sysErrorMsg starts empty, so this branch always falls back to the
                        // generic login error string.
                        if (TextUtils.isEmpty(sysErrorMsg)) {
                            sysErrorMsg = activity.getString(R.string.account_Login_Error);
                        }
                        if (view != null) {
                            view.setPhoneErrMsg(sysErrorMsg);
                        }
                        return;
                    }
                    if (!loginResponse.isSuccess()) {
                        requesting = false;
                        if (activity == null) {
                            return;
                        }
                        String errMsg = loginResponse.message;
                        // LoginManager maps the server code and message to display text. An empty
                        // result falls back to the generic login error.
                        String sysErrorMsg = LoginManager.getErrorMessage(activity, loginResponse.code, errMsg);
                        if (TextUtils.isEmpty(sysErrorMsg)) {
                            sysErrorMsg = activity.getString(R.string.account_Login_Error);
                        }
                        if (view != null) {
                            view.setPhoneErrMsg(sysErrorMsg);
                        }
                        return;
                    }
                    //打开验证页面
                    String key = loginResponse.key;
                    String recaptcha = loginResponse.recaptcha;
                    // A successful response without a key cannot go on to the bind step, so it is
                    // shown as the generic error and requesting is cleared.
                    if (TextUtils.isEmpty(key)) {
                        requesting = false;
                        if (activity == null) {
                            return;
                        }
                        String sysErrorMsg = "";
                        if (TextUtils.isEmpty(sysErrorMsg)) {
                            sysErrorMsg = activity.getString(R.string.account_Login_Error);
                        }
                        if (view != null) {
                            view.setPhoneErrMsg(sysErrorMsg);
                        }
                    } else {
                        // With no nation selected the area code defaults to +91. The bind request
                        // gets the code joined to the number, for example "+91" and "9876543210"
                        // give "+919876543210", and gets the code separately too. requesting stays
                        // true until OpenCodeCallback handles the reply.
                        String area_code = "+91";
                        if (selectedNation != null) {
                            area_code = selectedNation.code;
                        }
                        BindPhoneRequest bindRequest = BindPhoneRequest.create(RunTime.isDebug, area_code + sendPhone, area_code, key, "", new OpenCodeCallback(LoginPresenter.this, area_code, sendPhone, key, recaptcha));
                        bindRequest.sendRequest();
                    }
                }

                @Override
                public void onResponseFailure(Exception exception, Object other) {
                    requesting = false;
                    Logger.log(exception);
                    if (activity == null) {
                        return;
                    }
                    String sysErrorMsg = "";
                    if (TextUtils.isEmpty(sysErrorMsg)) {
                        sysErrorMsg = activity.getString(R.string.account_Login_Error);
                    }
                    if (view != null) {
                        view.setPhoneErrMsg(sysErrorMsg);
                    }
                }
            }).sendRequest();
        } else {
            return;
        }
        // Reached only after a request chain has started, since invalid numbers and in-flight
        // requests return earlier. The event fires before any response arrives.
        if (bindPhoneFlag) {
            LoginEvents.reportLoginGetCode("bind_phone");
        } else {
            LoginEvents.reportLoginGetCode("login");
        }

    }


    @Override
    public boolean isPhoneValid(String phone) {

        // Checks only that the number is present and has at least four characters: "123" fails and
        // "1234" passes. The digits and the nation are not examined.
        if (TextUtils.isEmpty(phone) || phone.length() < 4) {
            return false;
        }

        return true;
    }

    /**
     * Stays null until selectNation is called; while null, sendPhoneCode uses +91.
     */
    NationModel.Nation selectedNation;

    @Override
    public void selectNation(NationModel.Nation nation) {
        this.selectedNation = nation;
    }


    /**
     * Handles the login results the dispatcher reports while this presenter is registered.
     */
    private LoginListener loginListener = new LoginListener() {
        @Override
        public void onStateChanged(int from, boolean isSwitch) {
            Logger.log("LoginPresenter", "onLoginOrBindSuc -> type:" + from + ", is login:" + isSwitch);
            // type 2: Facebook login, type 3: Google login
            if (from == 2) {
                AnalyticsClient.Holder.getInstance().track("facebook_login");
            } else if (from == 3) {
                AnalyticsClient.Holder.getInstance().track("google_login");
            }
            // When isSwitch is true, both the task and the redeem entrances report; otherwise only
            // the task entrance does. The task report needs a current user whose phone is already
            // bound.
            if (isSwitch) {
                if ("task_login".equals(taskType)) {
                    GameCenterUser user = UserManager.Holder.getInstance().currentUser;
                    if (user != null && user.phoneBound) {
                        Analytics.reportTaskLogin();
                    }
                } else if ("redeem_login".equals(taskType)) {
                    RedeemManager.onRedeemLogin();
                }
            } else {
                if ("task_login".equals(taskType)) {
                    GameCenterUser user = UserManager.Holder.getInstance().currentUser;
                    if (user != null && user.phoneBound) {
                        Analytics.reportTaskLogin();
                    }
                }
            }
            // Only the two third-party sources close the screen. A bound phone closes with plain
            // success and an unbound one closes toward phone binding; with no current user,
            // nothing closes.
            if (from == 2 || from == 3) {
                GameCenterUser user = UserManager.Holder.getInstance().currentUser;
                if (user == null) {
                    return;
                }
                if (user.phoneBound) {
                    if (view != null) {
                        view.closeUiAndOk();
                    }
                } else {
                    if (view != null) {
                        view.closeUiAndOkToBindPhone();
                    }
                }
            }
        }

        @Override
        public void onCancel() {
        }

        @Override
        public void onFailed(int from, boolean isLogin, int errCode, String errorMsg) {
            Logger.log("LoginPresenter", "onLoginOrBindFail -> type:" + from + ", is login:" + isLogin + ", status:" + errCode + ", msg:" + errorMsg);
            // Only failures from the two third-party sources are shown, in the phone error field,
            // with the generic login error as fallback.
            if (from == 3 || from == 2) {
                String sysErrorMsg = LoginManager.getErrorMessage(activity, errCode, errorMsg);
                if (TextUtils.isEmpty(sysErrorMsg)) {
                    sysErrorMsg = activity.getString(R.string.account_Login_Error);
                }
                if (view != null) {
                    view.setPhoneErrMsg(sysErrorMsg);
                }
            }
        }
    };


    private void loadBindPhoneGuide() {
        // Loads storage before each read of the guide JSON. An empty value means there is no
        // guide, and the view is left unchanged.
        LocalStorage.load();
        if (TextUtils.isEmpty(LocalStorage.getBindPhoneGuideJson())) {
            return;
        }
        LocalStorage.load();
        final BindPhoneGuide bindPhoneGuide = JsonUtil.fromJson(LocalStorage.getBindPhoneGuideJson(), BindPhoneGuide.class);
        // The parsed guide is handed back through TaskRunner to showBindPhoneGuide, which sets it
        // only while a view is attached.
        TaskRunner.execute(2, () -> showBindPhoneGuide(bindPhoneGuide));
    }

    private void showBindPhoneGuide(BindPhoneGuide bindPhoneGuide) {
        if (view != null) {
            view.setBindPhoneGuideInfo(bindPhoneGuide);
        }
    }
}
