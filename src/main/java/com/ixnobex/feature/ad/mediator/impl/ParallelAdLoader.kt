package com.ixnobex.feature.ad.mediator.impl

import android.util.SparseArray
import android.util.SparseBooleanArray
import com.ixnobex.feature.ad.mediator.entity.AdPlacement
import com.ixnobex.feature.ad.mediator.publish.AdLoader2
import com.ixnobex.feature.ad.mediator.publish.ad.AdItem
import com.ixnobex.feature.ad.mediator.publish.adapter.AdAdapter
import com.ixnobex.feature.ad.mediator.publish.adapter.AdAdapterConfig
import com.ixnobex.feature.ad.mediator.publish.adapter.AdAdapterFactory
import com.ixnobex.feature.ad.mediator.util.AdEventTracker
import com.ixnobex.feature.ad.mediator.util.AdLog
import com.ixnobex.feature.ad.mediator.util.AdRequestTracker
import com.ixnobex.feature.base.host.AppHost
import com.ixnobex.feature.base.publish.ImplProvider
import java.util.UUID
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger

/**
 * Keeps fetched ads in a SparseArray keyed by int, at most one ad per key. The key is the
 * request's position in the placement's list; up to parallelCount requests are asked at once.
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

    private var isSucceeded = false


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

    /**
     * Asks the first parallelCount requests whose key holds no ad, all at once; [flags] marks the
     * keys whose request is out. A call while a load runs is ignored. The listener hears
     * onAdOpened at the first ad kept, or onAdFailed once the last request answered without one.
     */
    @Synchronized
    override fun loadAd() {
        if (!isLoading.compareAndSet(false, true)) return
        isSucceeded = false
        lastKey = UUID.randomUUID().toString()
        val reqId = lastKey
        val startTime = System.currentTimeMillis()
        AdEventTracker.loadStart(adPlacement, configVer, reqId)
        val keys = adPlacement.adRequests.indices.filter { adPool[it] == null }.take(adPlacement.parallelCount)
        requestCount.set(keys.size)
        keys.forEach { flags.put(it, true) }
        keys.forEach { request(it, reqId, startTime) }
        if (keys.isEmpty()) answered(-1, reqId, startTime)
    }

    /** Takes the ad of the lowest key out of the pool. */
    @Synchronized
    override fun getAd(): AdItem? {
        if (adPool.size() == 0) return null
        val ad = adPool.valueAt(0)
        adPool.removeAt(0)
        return ad
    }

    private fun request(key: Int, reqId: String, startTime: Long) {
        val adRequest = adPlacement.adRequests[key]
        val adAdapter = adAdapterFactory.createAd(adRequest.platform, adPlacement.format)
        if (adAdapter == null || adRequest.unitid.isNullOrEmpty()) {
            AdEventTracker.loadFailed(adPlacement, adRequest.unitid ?: "", 7, configVer, reqId, startTime)
            answered(key, reqId, startTime)
            return
        }
        val config = AdAdapterConfig()
        config.count = adRequest.count
        config.unitId = adRequest.unitid
        config.adUnitId = adRequest.unitid
        config.ext = adRequest.ext
        config.placementId = adPlacement.id
        config.configVer = configVer
        config.reqId = reqId
        AdEventTracker.requestStart(adPlacement, configVer, reqId, adRequest.unitid, adRequest.platform)
        val reqStartTime = System.currentTimeMillis()
        adAdapter.loadAd(ImplProvider.getImpl(AppHost::class.java).context, config, object : AdAdapter.AdAdapterListener {
            override fun onAdLoaded(ads: List<AdItem>) {
                AdEventTracker.loadSuccess(adPlacement, adRequest.unitid, configVer, reqId, reqStartTime, ads, adRequest.platform)
                AdRequestTracker.recordSuccess(adRequest)
                synchronized(this@ParallelAdLoader) {
                    if (adPool[key] == null && ads.isNotEmpty()) adPool.put(key, ads[0])
                }
                answered(key, reqId, startTime)
            }

            override fun onAdLoadFailed(errorCode: Int, errorMsg: String?) {
                AdEventTracker.requestError(adPlacement, adRequest.unitid, errorCode, configVer, reqId, reqStartTime, adRequest.platform)
                AdRequestTracker.record(adRequest, false, errorCode)
                answered(key, reqId, startTime)
            }

            override fun onAdImpression(ad: AdItem?) {
                ad?.let { AdEventTracker.impression(it, adPlacement.id, adRequest.unitid, configVer) }
            }

            override fun onAdClicked(ad: AdItem?) {
                ad?.let {
                    iAdLoadListener?.onAdClosed()
                    AdEventTracker.click(it, adPlacement.id, adRequest.unitid, configVer)
                }
            }

            override fun onAdCompleted(ad: AdItem?, complete: Boolean) {
                ad?.let {
                    AdEventTracker.completed(it, adPlacement.id, adRequest.unitid, configVer)
                    iAdLoadListener?.onAdCompleted(it, complete)
                }
            }
        })
    }

    /**
     * One request's answer; a later call for a key whose request is no longer out (an adapter's
     * show failure) is passed over. The load ends with the last answer: ads kept mean success.
     */
    @Synchronized
    private fun answered(key: Int, reqId: String, startTime: Long) {
        if (key >= 0 && !flags[key]) return
        flags.delete(key)
        if (adPool[key] != null) notifyLoadSuccess(reqId, startTime)
        val left = requestCount.decrementAndGet()
        AdLog.d(tag, "answered key:$key, left:$left, ${adPlacement.id}")
        if (left > 0) return
        isLoading.set(false)
        if (adPool.size() > 0) {
            notifyLoadSuccess(reqId, startTime)
        } else {
            AdEventTracker.loadFailed(adPlacement, "", 3, configVer, reqId, startTime)
            iAdLoadListener?.onAdFailed(3, "no ad filled")
        }
    }

    /** onAdOpened at most once a load. */
    private fun notifyLoadSuccess(reqId: String, startTime: Long) {
        if (isSucceeded) return
        isSucceeded = true
        AdEventTracker.loadSuccessTotal(adPlacement, "", configVer, reqId, startTime, listOf(adPool.valueAt(0)))
        iAdLoadListener?.onAdOpened()
    }
}
