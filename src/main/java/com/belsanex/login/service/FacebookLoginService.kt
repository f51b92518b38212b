package com.belsanex.login.service

import android.app.Activity
import com.belsanex.base.RunTime
import com.belsanex.login.ThirdInfo
import com.belsanex.login.api.request.ThirdLoginRequest
import com.belsanex.login.logic.ThirdLoginCallback
import com.belsanex.login.manager.LoginManager
import com.facebook.AccessToken
import com.facebook.AccessTokenTracker
import com.facebook.CallbackManager
import com.facebook.g

/**
 * Facebook log-in of the log-in screen: once the SDK is initialized ([accessTokenCallback]) the
 * current access token (or the next one the [tokenTracker] sees) is sent to the server as a
 * third-party log-in; the outcome reaches the listeners as type 2.
 */
class FacebookLoginService(activity: Activity) {

    var activity: Activity? = activity

    val callbackManager: CallbackManager = CallbackManager()

    var tokenTracker: AccessTokenTracker? = null

    val accessTokenCallback = g.InitializeCallback {
        if (tokenTracker == null) {
            tokenTracker = object : AccessTokenTracker() {
                override fun onCurrentAccessTokenChanged(oldAccessToken: AccessToken?, currentAccessToken: AccessToken?) {
                    if (currentAccessToken != null) {
                        logIn(currentAccessToken)
                    }
                }
            }
        }
        val token = AccessToken.getCurrentAccessToken()
        if (token != null) {
            logIn(token)
        } else {
            notifyFailure(null)
        }
    }

    private fun logIn(token: AccessToken) {
        if (isRunning || activity == null) {
            return
        }
        isRunning = true
        val info = ThirdInfo()
        info.platform = "facebook"
        info.id = token.userId
        info.token = token.token
        ThirdLoginRequest.create(RunTime.isDebug, info,
            ThirdLoginCallback(LoginManager.TYPE_FACEBOOK, Runnable { isRunning = false })).sendRequest()
    }

    companion object {
        /** A Facebook log-in is going on with the server. */
        @JvmStatic
        var isRunning: Boolean = false

        @JvmStatic
        fun notifyFailure(error: Any?) {
            isRunning = false
            LoginManager.getInstance().dispatchFailed(LoginManager.TYPE_FACEBOOK, true, -1, error?.toString() ?: "")
        }
    }
}
