package com.ixnobex.feature.ad.mediator.impl

import android.util.SparseArray
import android.util.SparseBooleanArray
import com.ixnobex.feature.ad.mediator.entity.AdPlacement
import com.ixnobex.feature.ad.mediator.publish.AdLoader2
import com.ixnobex.feature.ad.mediator.publish.ad.AdItem
import com.ixnobex.feature.ad.mediator.publish.adapter.AdAdapterFactory
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger

/**
 * Keeps fetched ads in a SparseArray keyed by int, at most one ad per key.
 */
class ParallelAdLoader(private val adPlacement: AdPlacement,
                       private val adAdapterFactory: AdAdapterFactory,
                       private val configVer: String) : AdLoader2 {

    private var iAdLoadListener: AdLoader2.AdLoadListener? = null

    private val tag = "AdLoaderParallel"

    private val adPool = SparseArray<AdItem>()

    private val flags = SparseBooleanArray()

    private var requestCount = AtomicInteger(0)
    private var isLoading = AtomicBoolean(false)

    private var lastKey = ""


    override fun hasAd(): Boolean {
        return adPool.size() > 0
    }

    override fun setListener(iAdLoadListener: AdLoader2.AdLoadListener?) {
        this.iAdLoadListener = iAdLoadListener
    }

    /**
     * Only key 0 counts here. hasAd is true for any stored entry, but loading is wanted while key
     * 0 is empty.
     */
    override fun shouldLoad(): Boolean {
        return adPool[0] == null
    }



}
