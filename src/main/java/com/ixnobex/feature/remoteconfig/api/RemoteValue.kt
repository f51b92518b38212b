package com.ixnobex.feature.remoteconfig.api

/** One config value, read as the type the caller needs. */
interface RemoteValue {
    fun asInt(): Int

    fun asLong(): Long

    fun asString(): String?

    fun <T> asObject(classOfT: Class<T>): T?
}
