package com.belsanex.base.login;

import android.app.Activity;

import com.belsanex.login.UserManager;

/**
 * The log-in entry other modules reach through ImplProvider (registered by the application):
 * opens the log-in screen for a task.
 */
public class LoginImpl {

    public void show(Activity activity) {
        UserManager.launchLogin(activity, "task_login");
    }
}
