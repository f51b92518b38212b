package com.ixnobex.feature.remoteconfig.api

/**
 * The config of one function of one section (see RemoteConfigManager.getFunction): typed values
 * by key, with the caller's default where a key is absent.
 */
interface RemoteConfig {
    fun getInt(key: String, defaultValue: Int): Int

    fun getLong(key: String): Long

    fun getString(key: String, default: String): String

    fun <T> getObject(key: String, classOfT: Class<T>): T?

    /** The value as text; "" when the key is absent. */
    fun getValue(key: String): String? = getString(key, "")

    fun getValue(key: String, default: String): String = getString(key, default)
}
