package com.belsanex.storage

import android.content.Context
import android.content.SharedPreferences
import com.ixnobex.library.base.AppContextHolder

/**
 * Remote-config strings kept on the device (SharedPreferences file "local_storage"): guide and
 * tip texts, JSON blobs for the task pages, and any other config value by key. The store is the
 * companion object; every access form (`instance`, `instance()`, `getInstance()`,
 * `Holder.getInstance()`, `Holder.instance`, Java statics) returns it.
 */
class LocalStorage private constructor() {

    /** Config values by key, read from the store. */
    class RemoteConfig internal constructor() {
        /** The string value of key, or def when unset. */
        fun a(key: String, def: String): String = Companion.get(key, def)
    }

    companion object {
        const val PREF_NAME = "local_storage"

        const val KEY_BIND_PHONE_GUIDE = "bind_phone_guide"
        const val KEY_CASH_TIP = "cash_tip"
        const val KEY_TUTORIALS = "tutorials"
        const val KEY_PAYTM_DESCRIPTION = "paytm_description"
        const val KEY_LIMITED_TIME_IMAGE_URL = "limited_time_image_url"
        const val KEY_INVITE_TAB_TIP = "invite_tab_tip"
        const val KEY_INVITE_FRIENDS_REWARD_AMOUNT = "invite_friends_reward_amount"

        private var context: Context? = null
        private val values = HashMap<String, String>()
        private var loaded = false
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

        /** Empties the memory copy; the next read loads it again. */
        @JvmStatic
        fun prepare() {
            synchronized(values) {
                values.clear()
                loaded = false
            }
        }

        /** Binds the store to the app context and loads it. */
        @JvmStatic
        fun attach(ctx: Context) {
            context = ctx.applicationContext ?: ctx
            load()
        }

        /** Reads the stored values into memory. */
        @JvmStatic
        fun load() {
            val sp = prefs() ?: return
            synchronized(values) {
                values.clear()
                for ((k, v) in sp.all) {
                    if (v != null) values[k] = v.toString()
                }
                loaded = true
            }
        }

        /** Loads the store once. */
        @JvmStatic
        fun init() {
            if (!loaded) load()
        }

        @JvmStatic
        fun getRemoteConfig(): RemoteConfig {
            init()
            return remoteConfig
        }

        private fun prefs(): SharedPreferences? {
            val ctx = context ?: AppContextHolder.getContext() ?: return null
            return ctx.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
        }

        internal fun get(key: String, def: String): String {
            init()
            synchronized(values) {
                return values[key] ?: def
            }
        }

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
