/*
 * Holds batches of ads keyed by an int id and serves them lowest key first. push stores or
 * replaces a batch, peek returns the first batch and pop returns and removes it; findKeyByTag
 * finds a batch by its lead ad's tag. Every method locks the pool instance, and poolId appears
 * only in logs.
 */
package com.ixnobex.feature.ad.mediator.publish

import com.ixnobex.feature.ad.mediator.publish.ad.AdItem
import com.ixnobex.feature.ad.mediator.util.AdLog
import java.util.TreeMap

class AdPool<T : AdItem> {
    var poolId: String? = null

    /**
     * Ascending keys: with batches under 3 and 1, pop returns batch 1 first.
     */
    private val pools: TreeMap<Int, List<T>> = TreeMap()

    @Synchronized
    fun pop(): List<T>? {
        if (pools.isEmpty()) {
            return null
        }
        val item = pools.firstEntry()
        // If the lowest batch is empty, this returns null and leaves it in place, even when higher
        // keys hold ads.
        if (item != null && item.value != null && item.value.isNotEmpty()) {
            pools.remove(item.key)
            AdLog.d("AdPools", "pop -> id:$poolId, key:${item.key}, size:${pools.size}")
            return item.value
        }
        return null
    }

    @Synchronized
    fun peek(): List<T>? {
        if (pools.isEmpty()) {
            return null
        }

        val item = pools.firstEntry()
        if (item != null && item.value != null && item.value.isNotEmpty()) {
            AdLog.d("AdPools", "peek -> id:$poolId, key:${item.key}, size:${pools.size}")
            return item.value
        }
        return null
    }

    fun isNotEmpty(): Boolean {
        synchronized(this) {
            return !pools.isEmpty()
        }
    }

    /**
     * Checks keys in ascending order and compares only the first ad of each non-empty batch;
     * returns -1 for a null or empty tag or no match.
     */
    fun findKeyByTag(tag: String?) : Int {
        synchronized(this) {
            if (tag.isNullOrEmpty()) return -1
            pools.forEach { entry ->
                if (entry.value.isNotEmpty()) {
                    val list: List<T>? = entry.value
                    if (list != null && list.isNotEmpty()) {
                        val item = list[0]
                        if (item != null && item.tag() == tag) {
                            return entry.key
                        }
                    }

                }
            }
            return -1
        }
    }

    /**
     * Counts batches, not ads.
     */
    @Synchronized
    fun size(): Int {
        return pools.size
    }

    @Synchronized
    fun isEmpty(): Boolean {
        return pools.isEmpty()
    }

    @Synchronized
    fun push(id: Int, ads: List<T>) {
        // Replaces any batch already under this key.
        pools[id] = ads
        AdLog.d("AdPools", "push -> id:$poolId, key:$id, size:${pools.size}")
    }

    @Synchronized
    fun containsKey(id: Int): Boolean {
        return pools.containsKey(id)
    }

    @Synchronized
    fun remove(id: Int) {
        pools.remove(id)
    }

    companion object
}
