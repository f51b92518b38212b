/*
 * Wraps one JSON value from the remote config and converts it on request to Int, Long, String or a
 * Gson-mapped object. Numeric reads accept JSON numbers and numeric strings and fall back to 0
 * otherwise. So "42" and 42 both give 42, while "abc", true or an object give 0. Object reads go
 * through the shared Gson in RemoteConfigManager and keep the last successful result.
 */
package com.ixnobex.feature.remoteconfig

import com.google.gson.JsonElement
import com.ixnobex.feature.base.publish.log.PLogger
import com.ixnobex.feature.remoteconfig.api.RemoteValue

internal class JsonRemoteValue(private val jsonElement: JsonElement) : RemoteValue {
    private var cachedValue: Any? = null

    override fun asInt(): Int {
        if (jsonElement.isJsonPrimitive) {
            val primitive = jsonElement.asJsonPrimitive
            if (primitive.isNumber) {
                return primitive.asInt
            } else if (primitive.isString) {
                try {
                    // toInt rejects decimals and surrounding spaces, so "1.5" or " 7" is logged
                    // and yields 0.
                    return primitive.asString.toInt()
                } catch (e: NumberFormatException) {
                    PLogger.warn("configValue is $jsonElement and asInt error")
                }

            }
        }
        return 0
    }

    override fun asLong(): Long {
        if (jsonElement.isJsonPrimitive) {
            val primitive = jsonElement.asJsonPrimitive
            if (primitive.isNumber) {
                return primitive.asLong
            } else if (primitive.isString) {
                try {
                    return primitive.asString.toLong()
                } catch (e: NumberFormatException) {
                    PLogger.warn("configValue is $jsonElement and asLong error")
                }

            }
        }
        return 0L
    }

    override fun asString(): String {
        if (jsonElement.isJsonPrimitive) {
            val primitive = jsonElement.asJsonPrimitive
            if (primitive.isString) {
                return primitive.asString
            }
        }
        // Non-string values come back as their JSON text, so the number 5 gives "5" and an object
        // gives its serialized form.
        return jsonElement.toString()
    }

    override fun <T> asObject(classOfT: Class<T>): T? {
        // The last successful parse is reused on later calls for the same class. A failed parse is
        // not cached, so it is retried each time.
        if (cachedValue != null && classOfT.isInstance(cachedValue)) {
            return cachedValue as T
        }
        try {
            val value = RemoteConfigManager.gson.fromJson(jsonElement, classOfT)
            cachedValue = value
            return value
        } catch (e: Exception) {
            PLogger.warn("configValue is $jsonElement and asObject($classOfT) error")
        }

        return null
    }
}
