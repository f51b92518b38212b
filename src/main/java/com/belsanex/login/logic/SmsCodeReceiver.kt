package com.belsanex.login.logic

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.google.android.gms.auth.api.phone.SmsRetriever

/**
 * Receives the SMS user-consent broadcast (SMS_RETRIEVED) and opens the consent screen for a
 * result (request code 2) on [activity]; the screen's result carries the message, whose code the
 * presenter hands to [codeListener].
 */
class SmsCodeReceiver {

    var activity: Activity? = null

    var codeListener: ((String) -> Unit)? = null

    val receiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if (intent?.action != SmsRetriever.SMS_RETRIEVED_ACTION) {
                return
            }
            val consentIntent = intent.getParcelableExtra<Intent>(SmsRetriever.EXTRA_CONSENT_INTENT) ?: return
            try {
                activity?.startActivityForResult(consentIntent, 2)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
