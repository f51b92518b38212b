package com.belsanex.config

import com.belsanex.storage.LocalStorage

/**
 * Withdraw-page texts from the remote config kept in [LocalStorage]. The manager is the
 * companion object; `getInstance()` and `Holder.getInstance()` return it, and Java reads the
 * texts as statics.
 */
class ConfigManager private constructor() {

    companion object {
        const val KEY_WITHDRAW_RESET_TIP = "withdraw_reset_tip"
        const val KEY_WITHDRAW_NOTE = "withdraw_note"

        object Holder {
            @JvmStatic
            fun getInstance(): Companion = Companion
        }

        @JvmStatic
        fun getInstance(): Companion = this

        @JvmStatic
        fun getWithdrawResetTip(): String = LocalStorage.getRemoteConfig().getString(KEY_WITHDRAW_RESET_TIP, "")

        @JvmStatic
        fun getWithdrawNote(): String = LocalStorage.getRemoteConfig().getString(KEY_WITHDRAW_NOTE, "")
    }
}
