/*
 * Drives the SMS verification-code screen. init registers a login listener and attaches to the
 * shared ResendCountdown. requestSmsCode stores the phone details, registers an SMS receiver and
 * starts SMS user consent, and handleActivityResult turns the consented message into a 4-digit
 * code for the view. submitVerifyCode sends either a bind or a login request, and the requesting
 * flag blocks repeats until the listener reports an outcome. resendCode is gated by canResend,
 * which the countdown or BindCallback re-enables, and detach undoes the registrations.
 */
package com.belsanex.login.ui.code

import android.app.Activity
import android.content.Intent
import android.content.IntentFilter
import android.text.TextUtils
import com.belsanex.analytics.AnalyticsClient
import com.belsanex.analytics.LoginEvents
import com.belsanex.base.RunTime
import com.belsanex.base.ui.BasePresenter
import com.belsanex.base.util.Logger
import com.belsanex.login.LoginListener
import com.belsanex.login.R
import com.belsanex.login.UserManager
import com.belsanex.login.network.BindPhoneRequest
import com.belsanex.login.api.sms.BindSmsRequest
import com.belsanex.login.api.sms.LoginSmsRequest
import com.belsanex.login.logic.BindSmsCallback
import com.belsanex.login.logic.ResendCountdown
import com.belsanex.login.logic.SmsCallback
import com.belsanex.login.logic.SmsCodeReceiver
import com.belsanex.login.manager.LoginManager
import com.belsanex.login.model.GameCenterUser
import com.google.android.gms.auth.api.phone.SmsRetriever
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener

class CodePresenter(activity: Activity?, view: CodeContract.View) :
    BasePresenter<CodeContract.View>(view), CodeContract.Presenter {

    /**
     * Only selects the analytics label, "bind_phone" or "login"; it does not change which requests
     * are sent.
     */
    internal var bindPhone = false
    private var areaCode = ""
    private var phone = ""
    private var token = ""
    private var extra: String? = ""

    private var smsReceiver: SmsCodeReceiver? = null

    /**
     * Starts false. It becomes true when the countdown reports 0 or when BindCallback sees a
     * failure, and resendCode clears it so only one resend is in flight.
     */
    internal var canResend: Boolean = false

    /**
     * After a request is sent, only a loginListener callback clears this, so a second submit in
     * the meantime is ignored.
     */
    internal var requesting: Boolean = false

    /**
     * Only phone log-in (TYPE_PHONE) events affect this screen. Every outcome clears requesting so
     * another code can be submitted.
     */
    private val loginListener = object : LoginListener() {
        override fun onStateChanged(type: Int, isLogin: Boolean) {
            Logger.debug(TAG, "onLoginOrBindSuc -> type:$type, is login:$isLogin")
            if (type == LoginManager.TYPE_PHONE) {
                if (bindPhone) {
                    LoginEvents.reportPhoneLogin("bind_phone")
                } else {
                    LoginEvents.reportPhoneLogin("login")
                }
                this@CodePresenter.view?.closeUiAndOk()
                // reset() stops the timer and clears the stored session but leaves tickListener
                // set, so the listener is cleared separately.
                ResendCountdown.instance.reset()
                ResendCountdown.instance.tickListener = null
            }
            // Cleared for every login type, not only phone events.
            requesting = false
        }

        override fun onFailed(type: Int, isLogin: Boolean, status: Int, message: String?) {
            Logger.debug(TAG, "onLoginOrBindFail -> type:$type, is login:$isLogin, status:$status, msg:$message")
            if (type == LoginManager.TYPE_PHONE) {
                val err = LoginManager.getErrorMessage(this@CodePresenter.activity, status, message)
                this@CodePresenter.view?.clearVerifyCode()
                showErrorMessage(err)
            }
            requesting = false
        }

        override fun onCancel() {
            requesting = false
        }
    }
    /**
     * Set to null in detach; after that, error lookups and the generic error string get a null
     * activity.
     */
    internal var activity: Activity? = null

    init {
        LoginManager.LoginEventDispatcher.getInstance().addListener(loginListener)
        this.activity = activity
        // Because the countdown is a singleton, a new screen joins a countdown that is already
        // running, or starts one at 180.
        startCountdown()
    }

    override fun detach() {
        activity = null

        // The receiver is unregistered inside try because Android's unregisterReceiver throws for
        // a receiver that is not registered.
        try {
            smsReceiver?.let {
                it.activity?.unregisterReceiver(it.receiver)
                it.activity = null
                it.codeListener = null
            }
        } catch (e: Exception) {
            Logger.error(e)
        }

        // The shared timer keeps counting after detach; clearing the listener stops it from
        // calling back into this presenter.
        ResendCountdown.instance.tickListener = null
        LoginManager.LoginEventDispatcher.getInstance().removeListener(loginListener)
        super.detach()
    }

    /**
     * These stored values feed submitVerifyCode and resendCode. Those methods return early or send
     * empty numbers if this method never ran.
     */
    override fun requestSmsCode(phone: String, areaCode: String, token: String, extra: String?, bindPhone: Boolean) {
        this.phone = phone
        this.areaCode = areaCode
        this.token = token
        this.extra = extra
        this.bindPhone = bindPhone
        smsReceiver = SmsCodeReceiver()
        smsReceiver?.let {
            it.activity = activity
            val filter = IntentFilter("com.google.android.gms.auth.api.phone.SMS_RETRIEVED")
            // Passing SmsRetriever.SEND_PERMISSION limits broadcasts to senders that hold that
            // permission.
            it.activity?.registerReceiver(it.receiver, filter, SmsRetriever.SEND_PERMISSION, null)
            it.codeListener = { code: String ->
                fillMsgCode(code)
            }
        }
        // Requires a non-null activity, because activity!! throws otherwise. A null sender means
        // consent is asked for a message from any sender, and both listeners below only log the
        // outcome.
        val task = SmsRetriever.getClient(activity!!).startSmsUserConsent(null)
        task.addOnSuccessListener(object : OnSuccessListener<Void?> {
            override fun onSuccess(aVoid: Void?) {
                Logger.info(TAG, "task on Success.")
            }
        })

        task.addOnFailureListener(object : OnFailureListener {
            override fun onFailure(e: Exception) {
                Logger.info(TAG, "task on Fail.")
            }
        })
    }

    private fun fillMsgCode(code: String) {
        view?.setMsgCode(code)
    }

    override fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Without a receiver from requestSmsCode, results are ignored.
        if (smsReceiver == null) {
            return
        }
        // Get SMS message content
        if (requestCode == 2 && resultCode == Activity.RESULT_OK && data != null) {
            var message = data.getStringExtra(SmsRetriever.EXTRA_SMS_MESSAGE)!!
            // Strips every non-digit. "Your code is 1234." becomes "1234" and is accepted. "Code
            // 1234, valid 10 min" becomes "123410", which is rejected because only a length of 4
            // passes.
            message = message.replace("[^0-9]+".toRegex(), "")
            var isNumericCode = false
            if (message.length == 4) {
                val chars = message.toCharArray()
                isNumericCode = true
                for (element in chars) {
                    if (!Character.isDigit(element)) {
                        isNumericCode = false
                        break
                    }
                }
            }
            if (isNumericCode) {
                // The receiver's codeListener, set in requestSmsCode, fills the code into the
                // view.
                smsReceiver?.codeListener?.invoke(message)
                AnalyticsClient.Holder.getInstance()
                AnalyticsClient.track("otp_auto")
            }

        }
    }

    /**
     * Needs exactly 4 characters. A logged-in user binds the number with their token through
     * BindSmsRequest; anyone else logs in through LoginSmsRequest. Both send areaCode + phone, so
     * "91" and "9876543210" become "919876543210".
     */
    override fun submitVerifyCode(code: String) {
        Logger.debug(TAG, "send code")
        if (TextUtils.isEmpty(code) || code.length != 4) {
            return
        }
        if (requesting) {
            return
        }
        // Every early return after this point resets requesting, so a blocked attempt does not
        // lock the screen.
        requesting = true

        val eventLogin = LoginManager.LoginEventDispatcher.getInstance()
        eventLogin.prepareLogin()
        if (UserManager.Holder.getInstance().isLoggedIn) {
            val logoutHandler = eventLogin.logoutHandler
            if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(areaCode) || TextUtils.isEmpty(code)) {
                requesting = false
                return
            }
            val user: GameCenterUser? = UserManager.Holder.getInstance().currentUser
            if (user != null) {
                val request =
                    BindSmsRequest.create(RunTime.isDebug, areaCode + phone, areaCode, code, user.token,
                        BindSmsCallback(logoutHandler)
                    )
                request.sendRequest()
            } else {
                // No current user means nothing is sent, so the flag is released here.
                requesting = false
            }
        } else {
            val handler = eventLogin.logoutHandler
            if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(areaCode) || TextUtils.isEmpty(code)) {
                requesting = false
                return
            }
            val request =
                LoginSmsRequest.create(RunTime.isDebug, areaCode + phone, areaCode, code, SmsCallback(handler))
            request.sendRequest()
        }
    }

    /**
     * Always sends BindPhoneRequest with the stored token and an empty bind token. BindCallback
     * either restarts the countdown or sets canResend again.
     */
    override fun resendCode() {
        if (!canResend) {
            return
        }
        canResend = false
        val request = BindPhoneRequest.create(
            RunTime.isDebug, areaCode + phone,
            areaCode, token, "", BindCallback(
                this,
                areaCode, phone, token, ""
            )
        )
        request.sendRequest()
        if (bindPhone) {
            LoginEvents.reportOtpAgain("bind_phone")
        } else {
            LoginEvents.reportOtpAgain("login")
        }
    }

    /**
     * Called from init and after a successful resend. It replaces the singleton's listener with
     * this presenter's and shows the current count before start(), which does nothing while a
     * timer already exists.
     */
    internal fun startCountdown() {
        ResendCountdown.instance.setCountListener {
            onCountdownTick(it)
        }
        updateResendTime(ResendCountdown.instance.remainingSeconds)
        ResendCountdown.instance.start()
    }

    private fun onCountdownTick(tick: Int) {
        updateResendTime(tick)
    }

    private fun updateResendTime(time: Int) {
        // Zero or less shows the resend option and allows resendCode; a positive value shows the
        // seconds left.
        if (time <= 0) {
            view?.showCanResend()
            canResend = true
            return
        }
        view?.setResendCodeTime(time)
    }

    internal fun showErrorMessage(err: String?) {
        var errMsg = err
        // A null or empty message is replaced by the generic error string, which stays null if the
        // activity is gone.
        if (TextUtils.isEmpty(errMsg)) {
            errMsg = activity?.getString(R.string.gc_generic_error)
        }
        view?.showErrMsg(errMsg)
    }

    companion object {
        private const val TAG = "CodePresenter"
    }
}
