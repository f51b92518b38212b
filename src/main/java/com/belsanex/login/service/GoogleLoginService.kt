package com.belsanex.login.service

import android.app.Activity
import com.belsanex.login.ThirdInfo
import com.belsanex.login.api.request.ThirdLoginRequest
import com.belsanex.login.logic.ThirdLoginCallback
import com.belsanex.login.manager.LoginManager
import com.google.android.gms.auth.api.signin.GoogleSignInAccount

/**
 * Google log-in of the log-in screen: the screen runs the sign-in and hands the account
 * ([onThirdInfo]) here, which logs in with the server; the outcome reaches the listeners as
 * type 3 (a failed sign-in as onFailed).
 */
class GoogleLoginService(activity: Activity, private val debug: Boolean) {

    var activity: Activity? = activity

    init {
        current = this
    }

    companion object {
        private var current: GoogleLoginService? = null

        @JvmStatic
        fun onThirdInfo(info: ThirdInfo?) {
            if (info == null) {
                LoginManager.getInstance().dispatchFailed(LoginManager.TYPE_GOOGLE, true, -1, "")
                return
            }
            val debug = current?.debug ?: false
            ThirdLoginRequest.create(debug, info, ThirdLoginCallback(LoginManager.TYPE_GOOGLE, Runnable { })).sendRequest()
        }

        /** What the server gets as the Google token: the account's id token. */
        @JvmStatic
        fun getToken(account: GoogleSignInAccount): String? = account.idToken
    }
}
