/*
 * Answers typed lookups against one JSON object received for a section and function key. Each key
 * that is found is wrapped once in a JsonRemoteValue and kept in a lazily created map. Later reads
 * reuse that wrapper, including any object it has already parsed. A missing key, a null element or
 * a non-object root falls through to a default, or to null for getObject.
 */
package com.ixnobex.feature.remoteconfig

import com.google.gson.JsonElement
import com.ixnobex.feature.base.publish.log.PLogger
import com.ixnobex.feature.remoteconfig.api.RemoteConfig
import com.ixnobex.feature.remoteconfig.api.RemoteValue

internal class RemoteConfigImpl constructor(
    sectionKey: String,
    functionKey: String,
    private val remoteJson: JsonElement?
) : RemoteConfig {
    private val valueCacheLazy = lazy { HashMap<String, RemoteValue>() }

    init {
        if (remoteJson == null) {
            PLogger.debug("sectionKey=" + sectionKey + ", functionKey=" + functionKey + ", remoteJsonElement is empty!")
        }
    }

    override fun getInt(key: String, defaultValue: Int): Int {
        getRemoteValue(key)?.let {
            return it.asInt()
        }
        return defaultValue
    }

    override fun getLong(key: String): Long {
        getRemoteValue(key)?.let {
            return it.asLong()
        }
        // No default is supplied by the caller here, so a missing key returns the fixed 30 * 60 *
        // 1000 = 1,800,000.
        return 30 * 60 * 1000L
    }

    override fun getString(key: String, default: String): String {
        getRemoteValue(key)?.let { remoteValue ->
            remoteValue.asString()?.let {
                return it
            }
        }
        return default
    }

    override fun <T> getObject(key: String, classOfT: Class<T>): T? {
        getRemoteValue(key)?.let { remoteValue ->
            remoteValue.asObject(classOfT)?.let {
                return it
            }
        }
        return null
    }

    private fun getRemoteValue(key: String): RemoteValue? {
        val valueCache = getValueCache()
        // A hit returns without taking the lock; only misses synchronize on the map while looking
        // up and storing the wrapper.
        if (valueCache.containsKey(key)) {
            return valueCache[key]
        }
        synchronized(valueCache) {
            val jsonElement = remoteJson
            // A key that is present with a JSON null value is still wrapped, so getInt then
            // returns 0 instead of the default. Absent keys are not cached and are searched again
            // on each call.
            if (jsonElement != null && jsonElement.isJsonObject && jsonElement.asJsonObject.has(key)) {
                val element = jsonElement.asJsonObject.get(key)
                val remoteValue = JsonRemoteValue(element)
                valueCache.put(key, remoteValue)
                return remoteValue
            }
            PLogger.info("can not find the value by $key!")
            return null
        }
    }

    private fun getValueCache(): HashMap<String, RemoteValue> {
        return valueCacheLazy.value
    }
}
