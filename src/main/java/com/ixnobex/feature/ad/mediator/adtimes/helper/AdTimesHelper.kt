package com.ixnobex.feature.ad.mediator.adtimes.helper

import android.content.SharedPreferences
import com.ixnobex.feature.ad.mediator.platform.AdRequest2
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Daily request and show counts per unit (key: platform + unit id), kept in prefs. The counts
 * start again at 0 on a new day.
 */
class AdTimesHelper private constructor() {

    var prefs: SharedPreferences? = null

    var sharedPreferences: SharedPreferences?
        get() = prefs
        set(value) { prefs = value }

    val configs: MutableMap<String, AdRequest2> = HashMap()

    val timesMap: MutableMap<String, AdRequest2>
        get() = configs

    /** -1 without prefs, 1 when a new day has just cleared the counts, else 0. */
    @Synchronized
    fun status(): Int {
        val p = prefs ?: return -1
        val today = SimpleDateFormat("yyyyMMdd", Locale.US).format(Date())
        if (today == p.getString(DAY_KEY, null)) return 0
        p.edit().clear().putString(DAY_KEY, today).apply()
        for (times in configs.values) {
            times.requestCount = 0
            times.showCount = 0
        }
        return 1
    }

    fun ensureLoaded() {
        status()
    }

    object AdTimesKeys {
        @JvmStatic
        fun requestKey(key: String): String = "request_$key"

        @JvmStatic
        fun showKey(key: String): String = "show_$key"
    }

    companion object {
        private const val DAY_KEY = "ad_times_day"
        private val INSTANCE = AdTimesHelper()

        @JvmStatic
        fun getInstance(): AdTimesHelper = INSTANCE

        @JvmStatic
        fun requestKey(key: String): String = AdTimesKeys.requestKey(key)

        @JvmStatic
        fun showKey(key: String): String = AdTimesKeys.showKey(key)

        /** A cap of 0 or less means no cap. */
        @JvmStatic
        fun isReachedMax(max: Int, cur: Int?): Boolean = max > 0 && (cur ?: 0) >= max
    }
}
