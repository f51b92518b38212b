package com.belsanex.storage

import android.content.Context
import com.ixnobex.feature.remoteconfig.RemoteConfigManager

/**
 * Remote-config strings: guide and tip texts, JSON blobs for the task pages, and any other config
 * value by key. They are the values of the remote config's function [CONFIG_FUNCTION] in section
 * [CONFIG_SECTION], read through [RemoteConfigManager] (which keeps them on the device and
 * refreshes them), so a refreshed value is what the next read sees. The store is the companion
 * object; every access form (`instance`, `instance()`, `getInstance()`,
 * `Holder.getInstance()`, `Holder.instance`, Java statics) returns it.
 */
class LocalStorage private constructor() {

    /** Config values by key, read from the store. */
    class RemoteConfig internal constructor() {
        /** The string value of key, or def when unset. */
        fun getString(key: String, def: String): String = Companion.get(key, def)
    }

    companion object {
        const val CONFIG_SECTION = "app_ui"
        const val CONFIG_FUNCTION = "local_storage"

        const val KEY_BIND_PHONE_GUIDE = "bind_phone_guide"
        const val KEY_CASH_TIP = "cash_tip"
        const val KEY_TUTORIALS = "tutorials"
        const val KEY_PAYTM_DESCRIPTION = "paytm_description"
        const val KEY_LIMITED_TIME_IMAGE_URL = "limited_time_image_url"
        const val KEY_INVITE_TAB_TIP = "invite_tab_tip"
        const val KEY_INVITE_FRIENDS_REWARD_AMOUNT = "invite_friends_reward_amount"

        private val remoteConfig = RemoteConfig()

        object Holder {
            @JvmStatic
            fun getInstance(): Companion = Companion

            @get:JvmName("instanceRef")
            val instance: Companion
                get() = Companion
        }

        @get:JvmName("instanceRef")
        val instance: Companion
            get() = this

        fun instance(): Companion = this

        @JvmStatic
        fun getInstance(): Companion = this

        /**
         * prepare, attach, load and init are the start and reload steps of the store; the values
         * are loaded and refreshed by RemoteConfigManager, so there is nothing left for them to do.
         */
        @JvmStatic
        fun prepare() {
        }

        @JvmStatic
        fun attach(ctx: Context) {
        }

        @JvmStatic
        fun load() {
        }

        @JvmStatic
        fun init() {
        }

        @JvmStatic
        fun getRemoteConfig(): RemoteConfig = remoteConfig

        internal fun get(key: String, def: String): String =
            RemoteConfigManager.getFunction(CONFIG_SECTION, CONFIG_FUNCTION).getString(key, def)

        /** Now, in ms, as the app's clock for expiry checks. */
        fun getCurrentTime(): Long = System.currentTimeMillis()

        @JvmStatic
        fun getBindPhoneGuideJson(): String = get(KEY_BIND_PHONE_GUIDE, "")

        fun getCashTip(): String = get(KEY_CASH_TIP, "")

        fun getTutorialsJson(): String = get(KEY_TUTORIALS, "")

        fun getPaytmDescription(): String = get(KEY_PAYTM_DESCRIPTION, "")

        fun getLimitedTimeImageUrl(): String = get(KEY_LIMITED_TIME_IMAGE_URL, "")

        fun getInviteTabTip(): String = get(KEY_INVITE_TAB_TIP, "")

        val inviteFriendsRewardAmount: String
            get() = get(KEY_INVITE_FRIENDS_REWARD_AMOUNT, "")
    }
}
