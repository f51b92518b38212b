/*
 * Keeps one shared 180-second countdown, along with the area code, phone, session key and bind
 * token of the last code request. start() runs a java.util.Timer whose task moves to the UI thread
 * each second, decrements remainingSeconds and passes the new value to tickListener. reset()
 * clears the stored fields, restores 180 and drops the timer.
 */
package com.belsanex.login.logic

import com.belsanex.base.util.ThreadUtil
import java.util.Timer
import java.util.TimerTask

class ResendCountdown {
    var remainingSeconds: Int = INIT_COUNTDOWN
    var tickListener: ((Int) -> Unit)? = null
    var areaCode: String = ""
    var phone: String = ""
    var sessionKey: String = ""
    var bindToken: String? = ""
    private var timer: Timer? = null


    companion object {
        @JvmStatic
        @get:JvmName("getInstance")
        val instance: ResendCountdown by lazy { InstanceHolder.instance }

        private const val INIT_COUNTDOWN = 180
    }

    fun reset() {
        areaCode = ""
        phone = ""
        sessionKey = ""
        bindToken = ""
        remainingSeconds = INIT_COUNTDOWN
        timer?.cancel()
        timer = null
    }

    fun setSession(areaCode: String, phone: String, session: String, token: String?) {
        this.areaCode = areaCode
        this.phone = phone
        this.sessionKey = session
        this.bindToken = token
    }

    fun setCountListener(countCk: (Int) -> Unit) {
        tickListener = countCk
    }

    /**
     * A second start() while the timer exists keeps the running count. From 180, the first run
     * comes at once and gives 179, and the count reaches 0 after 179 seconds. The next tick sends
     * 0 again and calls reset(), which leaves 180 and no timer, so a later start() begins anew.
     */
    fun start() {
        if (timer != null) {
            return
        }
        remainingSeconds = INIT_COUNTDOWN
        timer = Timer()
        timer?.schedule(object : TimerTask() {
            override fun run() {
                ThreadUtil.runOnUiThread(Runnable {
                    if (remainingSeconds <= 0) {
                        tickListener?.invoke(remainingSeconds)
                        timer?.cancel()
                        reset()
                        return@Runnable
                    }
                    remainingSeconds--
                    tickListener?.invoke(remainingSeconds)
                })
            }
        }, 0L, 1000L)
    }

    private object InstanceHolder {
        val instance = ResendCountdown()
    }

}
