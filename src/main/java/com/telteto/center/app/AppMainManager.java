package com.telteto.center.app;

import android.app.Activity;
import android.content.Context;

import com.belsanex.base.device.DeviceIdManager;
import com.belsanex.base.service.MainManager;
import com.belsanex.login.UserManager;
import com.belsanex.login.model.GameCenterUser;
import com.ixnobex.library.base.AppContextHolder;
import com.telteto.center.app.app.ActivityTracker;
import com.telteto.center.app.web.BrowserSimpleActivity;
import com.telteto.center.app.web.GameJumper;

/** The app's MainManager: the features reach the app's screens and ids through it. */
public class AppMainManager implements MainManager {

    @Override
    public Activity getTopActivity() {
        return ActivityTracker.getInstance().getTopActivity();
    }

    /** Opens url in the in-app browser, from the top activity when there is one. */
    @Override
    public void openUrl(String url) {
        Activity top = getTopActivity();
        Context context = top != null ? top : AppContextHolder.getContext();
        BrowserSimpleActivity.startInstance(context, url, null, "normal");
    }

    @Override
    public void openPolicy(Activity activity) {
        GameJumper.jump(activity);
    }

    @Override
    public String getUid() {
        GameCenterUser user = UserManager.getInstance().getCurrentUser();
        return user == null ? null : user.userId;
    }

    /** The device id activation gave this install. */
    @Override
    public String getCuid() {
        return DeviceIdManager.getDid();
    }

    @Override
    public String getAppKey() {
        return "YOUR_IRONSOURCE_APP_KEY";
    }

    @Override
    public String getFacebookAppId() {
        return "YOUR_FACEBOOK_APP_ID";
    }

    @Override
    public String getGoogleClientId() {
        return "YOUR_GOOGLE_CLIENT_ID";
    }
}
