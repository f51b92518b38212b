/*
 * Runs a placement's ad requests one after another, as a waterfall, and keeps the ads they return
 * in a pool keyed by each request's position in the placement list. loadAd resets the index and
 * starts the chain. loadAdInternal uses checkLoadAd to confirm that a request remains and that an
 * adapter exists. requestAd then either skips the request or hands it to the adapter, whose
 * success or failure callback advances adRequestIndex and calls loadAdInternal again. The chain
 * ends when getAdRequest returns null, and the listener then hears onAdFailed, or onAdOpened if
 * any ad was kept; AdTimesHelper's per-unit request and show counters are raised and checked along
 * the way.
 */
package com.ixnobex.feature.ad.mediator.impl

import android.content.Context
import android.text.TextUtils
import com.ixnobex.feature.ad.mediator.adtimes.helper.AdTimesHelper
import com.ixnobex.feature.ad.mediator.entity.AdPlacement
import com.ixnobex.feature.ad.mediator.entity.AdRequest
import com.ixnobex.feature.ad.mediator.publish.AdExtras
import com.ixnobex.feature.ad.mediator.publish.AdLoader2
import com.ixnobex.feature.ad.mediator.publish.AdPool
import com.ixnobex.feature.ad.mediator.publish.ad.AdItem
import com.ixnobex.feature.ad.mediator.publish.adapter.AdAdapter
import com.ixnobex.feature.ad.mediator.publish.adapter.AdAdapterConfig
import com.ixnobex.feature.ad.mediator.publish.adapter.AdAdapterFactory
import com.ixnobex.feature.ad.mediator.publish.adapter.UniqueAdAdapter
import com.ixnobex.feature.ad.mediator.util.AdEventTracker
import com.ixnobex.feature.ad.mediator.util.AdLog
import com.ixnobex.feature.ad.mediator.util.AdRequestTracker
import java.util.UUID

class AdLoader(private val context: Context,
               private val adPlacement: AdPlacement,
               private val adAdapterFactory: AdAdapterFactory,
               val configVer: String,
               mAdPoolsMaxNum: Int)
    : AdLoader2 {

    companion object {
        /**
         * When requestParams.requestMap holds this key, its value picks the one request of that
         * platform, and the index order is not used; see getAdRequest.
         */
        const val SPECIAL_PLATFORM = "special_one_platform"
        private const val TAG = "AdLoader"
    }

    private var iAdLoadListener: AdLoader2.AdLoadListener? = null
    private var requestParams: AdExtras? = null
    /**
     * Volatile so isLoading() reads the latest value without taking the lock; it is set only in
     * loadAd and cleared only in checkLoadAd, so a load counts as running until the chain ends
     * there.
     */
    @Volatile
    private var isLoadingAd = false
    /**
     * Keeps onAdOpened to once per load; resetStatus clears it.
     */
    private var isSucceeded = false
    private var adAdapter: AdAdapter? = null
    /**
     * Position in adPlacement.adRequests of the request being tried, which is also the pool key
     * its ads are stored under.
     */
    private var adRequestIndex = 0
    /**
     * Default only; init overwrites it with the constructor value.
     */
    private var mAdPoolsMaxNum = 3
    private val mAdPools = AdPool<AdItem>()
    /**
     * reqStartTime times a single request for the request events; totalReqStartTime times the
     * whole load and is zeroed after the first loadFailed event so that event is sent once.
     */
    private var reqStartTime: Long = 0L
    private var totalReqStartTime: Long = 0L
    /**
     * A fresh id for each loadAd call, put on every event and adapter config of that load.
     */
    private var mReqIdClient: String? = null


    init {
        mAdPools.poolId = adPlacement.id
        this.mAdPoolsMaxNum = mAdPoolsMaxNum
    }

    override fun loadAd() {
        loadAd(null)
    }

    /**
     * Ignored while a load runs. Otherwise it resets the index and success flag but not the pool,
     * so positions that already hold an ad are skipped by isSkipAdRequest.
     */
    @Synchronized
    fun loadAd(requestParams: AdExtras?) {
        AdLog.d(TAG, "loadAd->placement id:" + adPlacement.id)
        if (isLoadingAd) {
            AdLog.d(TAG, "loadAd->isLoading return")
            return
        }
        resetStatus()
        isLoadingAd = true

        mReqIdClient = UUID.randomUUID().toString()
        this.requestParams = requestParams
        AdEventTracker.loadStart(adPlacement, configVer, mReqIdClient)
        totalReqStartTime = System.currentTimeMillis()

        loadAdInternal()
    }

    fun isLoading(): Boolean {
        return isLoadingAd
    }

    override fun shouldLoad(): Boolean {
        val size = mAdPools.size()
        // Example: with a max of 3, two requests in the placement and two entries pooled, this
        // gives false, since the pool is keyed by request position.
        return size < mAdPoolsMaxNum && size < adPlacement.adRequests.size
    }

    @Synchronized
    override fun getAd(): AdItem? {
        // Only the first item of the popped list is returned.
        if (!mAdPools.isNotEmpty()) return null
        val ads = mAdPools.pop()
        if (!ads.isNullOrEmpty()) {
            val currentAdObject = ads.get(0)
            AdLog.d(TAG, "getAd->currentAdObject:" + currentAdObject)
            return currentAdObject
        }
        return null
    }

    /**
     * Same lookup as getAd but using peek and without the lock, so the ad stays pooled.
     */
    fun getAdWithoutRemove(): AdItem? {
        if (!mAdPools.isNotEmpty()) return null
        val ads = mAdPools.peek()
        if (!ads.isNullOrEmpty()) {
            val currentAdObject = ads.get(0)
            AdLog.d(TAG, "getAd->currentAdObject:" + currentAdObject)
            return currentAdObject
        }
        return null
    }

    @Synchronized
    override fun hasAd(): Boolean {
        return mAdPools.isNotEmpty()
    }

    override fun setListener(iAdLoadListener: AdLoader2.AdLoadListener?) {
        this.iAdLoadListener = iAdLoadListener
    }

    /**
     * Each step of the chain enters here; when checkLoadAd returns false it has already ended the
     * load or moved on to the next request.
     */
    private fun loadAdInternal() {
        if (!checkLoadAd()) {
            return
        }
        requestAd()
    }

    private fun requestAd() {
        val adRequest = getAdRequest()
        if (adRequest == null || TextUtils.isEmpty(adRequest.unitid)) {
            notifyLoadFailed(6, "adRequest or adUnitId is null")
            return
        }
        AdLog.d(TAG, "requestAd->adUnitId:" + adRequest.unitid + ", currentIndex:" + adRequestIndex + ", " + adPlacement.id)

        // On a skip, isSkipAdRequest has already advanced the index and started the next step, so
        // requestAd only stops.
        if (isSkipAdRequest(adRequest)) return

        val params = AdAdapterConfig.Params()
        params.count = adRequest.count
        params.unitId = adRequest.unitid
        params.ext = adRequest.ext
        params.configVer = this.configVer
        params.extras = requestParams
        params.reqId = mReqIdClient
        params.placementId = adPlacement.id
        AdEventTracker.requestStart(adPlacement, this.configVer, mReqIdClient, adRequest.unitid, adRequest.platform)

        reqStartTime = System.currentTimeMillis()

        // Read from the adapter that checkLoadAd just created; together with platformCached it is
        // captured for the callbacks below.
        val isUniquePlatform = adAdapter is UniqueAdAdapter
        val platformCached = adRequest.platform

        // Count this load toward the unit's request limit
        val adTimesHelper = AdTimesHelper.getInstance()
        val unitid = adRequest.unitid
        // The counter is touched only when platform, unit id and preferences are all present and
        // AdTimesHelper has an entry under platform + unitid. A null count starts at 0; otherwise
        // it rises by one, e.g. 4 becomes 5, and is written under requestKey, where a failed write
        // is only printed.
        if (!platformCached.isNullOrEmpty() && !unitid.isNullOrEmpty() && adTimesHelper.sharedPreferences != null) {
            adTimesHelper.ensureLoaded()
            val timesKey = platformCached + unitid
            val adTimes = adTimesHelper.timesMap[timesKey]
            if (adTimes != null) {
                val curRequest = adTimes.curRequest
                if (curRequest != null) {
                    adTimes.curRequest = curRequest + 1
                } else {
                    adTimes.curRequest = 0
                }
                try {
                    adTimesHelper.sharedPreferences?.edit()
                            ?.putInt(AdTimesHelper.requestKey(timesKey), adTimes.curRequest!!)
                            ?.apply()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                AdLog.d("AdTimesHelper", "loaded ->  platform:" + platformCached + ", unitId:" + unitid + ", curNum:" + adTimes.curRequest)
            }
        }

        // Params is filled first and then copied field by field into the config handed to the
        // adapter; unitId and adUnitId get the same value.
        val config = AdAdapterConfig()
        config.count = params.count
        config.unitId = params.unitId
        config.adUnitId = params.unitId
        config.ext = params.ext
        config.placementId = params.placementId
        config.configVer = params.configVer
        config.extras = params.extras
        config.reqId = params.reqId

        adAdapter?.loadAd(context, config, object : AdAdapter.AdAdapterListener {
            override fun onAdLoadFailed(errorCode: Int, errorMsg: String?) {
                if (reqStartTime > 0) {
                    AdEventTracker.requestError(adPlacement, adRequest.unitid, errorCode, configVer, mReqIdClient, reqStartTime, adRequest.platform)
                }
                AdRequestTracker.record(adRequest, false, errorCode)
                AdLog.d(TAG, "onLoadError->errorCode:" + errorCode + ", errorMsg:" + errorMsg + ", currentIndex:" + adRequestIndex + ", " + adPlacement.id)
                // For a unique-platform adapter whose platform already tags a pool entry, a
                // failure drops that entry and returns without advancing the index or calling
                // loadAdInternal.
                if (isUniquePlatform && !TextUtils.isEmpty(platformCached)) {
                    val key = mAdPools.findKeyByTag(platformCached)
                    if (key >= 0) {
                        AdLog.d(TAG, "onLoadError->has unique ad, to remove:" + key)
                        mAdPools.remove(key)
                        return
                    }
                }
                // Otherwise the waterfall moves on to the next request.
                adRequestIndex++
                loadAdInternal()
            }

            override fun onAdLoaded(adObjectList: List<AdItem>) {
                if (reqStartTime > 0) {
                    AdEventTracker.loadSuccessTotal(adPlacement, adRequest.unitid, configVer, mReqIdClient, totalReqStartTime, adObjectList)
                    AdEventTracker.loadSuccess(adPlacement, adRequest.unitid, configVer, mReqIdClient, reqStartTime, adObjectList, adRequest.platform)
                }
                AdRequestTracker.recordSuccess(adRequest)
                adObjectList?.let {
                    AdLog.d(TAG, "onLoadSuccess->adObjectList:" + adObjectList.toString() + ", size:" + adObjectList.size + ", firstObject:" + (if (adObjectList.isEmpty()) null else adObjectList[0].description()) + ", isUniquePlatform:" + isUniquePlatform + ", " + adPlacement.id)
                } ?: apply {
                    AdLog.d(TAG, "onLoadSuccess->adObjectList ,isUniquePlatform:" + isUniquePlatform + ", " + adPlacement.id)
                }
                // The same unique-platform case on success: the new list is pushed under the
                // tagged entry's key, and the chain is not continued.
                if (isUniquePlatform && !TextUtils.isEmpty(platformCached)) {
                    val key = mAdPools.findKeyByTag(platformCached)
                    if (key >= 0) {
                        AdLog.d(TAG, "onLoadSuccess->has unique ad, to update:" + key)
                        mAdPools.push(key, adObjectList)
                        return
                    }
                }

                // Normal case: the ads are stored under the current position and the listener is
                // told at the first ad. The next position is then tried until the pool is full or
                // the list is used up.
                mAdPools.push(adRequestIndex, adObjectList)
                adRequestIndex++
                notifyLoadSuccess()
                loadAdInternal()
            }

            override fun onAdImpression(adObject: AdItem?) {
                adObject?.let {
                    AdEventTracker.impression(adObject, adPlacement.id, adRequest.unitid, configVer)
                    AdLog.d(TAG, "onImpressed")
                    // Count this impression toward the unit's show limit
                    val showTimesHelper = AdTimesHelper.getInstance()
                    val platform = platformCached
                    val showUnitid = adRequest.unitid
                    if (!platform.isNullOrEmpty() && !showUnitid.isNullOrEmpty() && showTimesHelper.sharedPreferences != null) {
                        showTimesHelper.ensureLoaded()
                        val timesKey = platform + showUnitid
                        val adTimes = showTimesHelper.timesMap[timesKey]
                        if (adTimes != null) {
                            val curShow = adTimes.curShow
                            if (curShow != null) {
                                adTimes.curShow = curShow + 1
                            } else {
                                adTimes.curShow = 0
                            }
                            try {
                                showTimesHelper.sharedPreferences?.edit()
                                        ?.putInt(AdTimesHelper.showKey(timesKey), adTimes.curShow!!)
                                        ?.apply()
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                            AdLog.d("AdTimesHelper", "showed ->  platform:" + platform + ", unitId:" + showUnitid + ", curNum:" + adTimes.curShow)
                        }
                    }
                }
            }

            override fun onAdClicked(adObject: AdItem?) {
                adObject?.let {
                    iAdLoadListener?.onAdClosed()
                    AdEventTracker.click(adObject, adPlacement.id, adRequest.unitid, configVer)
                    AdLog.d(TAG, "onClicked")
                }
            }

            override fun onAdCompleted(adObject: AdItem?, isSkipped: Boolean) {
                adObject?.let {
                    AdEventTracker.completed(adObject, adPlacement.id, adRequest.unitid, configVer)
                    // Passed on to the listener with the skipped flag, after the completed event.
                    iAdLoadListener?.onAdCompleted(adObject, isSkipped)
                }
            }

        })
    }

    private fun checkLoadAd(): Boolean {
        // An empty format fails at once with code 5, through the listener only, without
        // resetStatus or a loadFailed event.
        if (TextUtils.isEmpty(adPlacement.format)) {
            isLoadingAd = false
            iAdLoadListener?.onAdFailed(5, "format is null")
            return false
        }
        val adRequest = getAdRequest()
        if (adRequest == null || TextUtils.isEmpty(adRequest.unitid)) {
            isLoadingAd = false

            // With no request left, an empty pool gives code 6 when this happens at position 0,
            // e.g. with an empty request list, and code 3 once requests have run. A non-empty pool
            // reports success instead.
            if (mAdPools.isEmpty()) {
                if (adRequestIndex == 0) {
                    notifyLoadFailed(6, "adRequest or adUnitId is null")
                } else {
                    notifyLoadFailed(3, "no ad filled")
                }
            } else {
                notifyLoadSuccess()
            }
            return false
        }

        // Sent at every step once ads are pooled, so the listener can hear onAdOpened before the
        // chain ends; notifyLoadSuccess delivers it only once.
        if (!mAdPools.isEmpty()) {
            notifyLoadSuccess()
        }
        // A platform with no adapter logs code 7 and moves straight to the next request by
        // recursion; that step is then handled, so false is returned.
        adAdapter = adAdapterFactory.createAd(adRequest.platform, adPlacement.format)
        if (adAdapter == null) {
            AdEventTracker.loadFailed(adPlacement, adRequest.unitid, 7,
                    configVer, mReqIdClient, totalReqStartTime)
            adRequestIndex++
            loadAdInternal()
            return false
        }
        return true
    }

    private fun getAdRequest(): AdRequest? {
        if (adPlacement == null) {
            AdLog.d(TAG, "getAdRequest->return : adPlacement is null")
            return null
        }
        // Returns null when the position is past the list, e.g. index 2 with two requests, or when
        // the pool already holds mAdPoolsMaxNum entries; either one ends the chain in checkLoadAd.
        if (adPlacement.adRequests.size <= adRequestIndex) {
            AdLog.d(TAG, "getAdRequest->return: AdRequests.size <= $adRequestIndex")
            return null
        }
        val size = mAdPools.size()
        if (mAdPoolsMaxNum <= size) {
            AdLog.d(TAG, "getAdRequest->return: mAdPoolsMaxNum <= $size")
            return null
        }
        // With SPECIAL_PLATFORM set, the first request whose platform equals its value is returned
        // whatever the index, and null if none matches.
        requestParams?.let {
            it.requestMap?.get(SPECIAL_PLATFORM)?.let {
                this.requestParams?.requestMap?.get(SPECIAL_PLATFORM)?.let {
                    for (item in adPlacement.adRequests) {
                        if (item.platform == it) return item
                    }
                }
                return null
            }
        }
        return adPlacement.adRequests[adRequestIndex]
    }

    /**
     * resetStatus makes the next loadAd start at position 0, and totalReqStartTime is zeroed so
     * the load's failure event is sent only once.
     */
    private fun notifyLoadFailed(errorCode: Int, errorMsg: String) {
        resetStatus()
        if (totalReqStartTime > 0) {
            AdEventTracker.loadFailed(adPlacement, "", errorCode, configVer, mReqIdClient, totalReqStartTime)
            totalReqStartTime = 0L
        }
        iAdLoadListener?.onAdFailed(errorCode, errorMsg)
    }

    private fun notifyLoadSuccess() {
        // isSucceeded is set even when there is no listener, so a listener added later does not
        // hear onAdOpened for this load.
        if (iAdLoadListener != null && !isSucceeded) {
            iAdLoadListener?.onAdOpened()
        }
        isSucceeded = true
    }

    /**
     * Leaves isLoadingAd and the pool unchanged.
     */
    private fun resetStatus() {
        AdLog.d(TAG, "resetStatus")
        isSucceeded = false
        adRequestIndex = 0
    }

    /**
     * Checks run in order: null request, the no-fill limit of AdRequestTracker, an ad already
     * pooled at this position, then the AdTimesHelper request and show limits; the first hit
     * decides.
     */
    private fun isSkipAdRequest(adRequest: AdRequest?): Boolean {
        var shouldSkip = false
        if (adRequest == null) {
            shouldSkip = true
            AdLog.d(TAG, "skip by adRequest is null")
        }
        if (!shouldSkip && AdRequestTracker.isNoFillLimited(adRequest)) {
            shouldSkip = true;
            AdLog.d(TAG, "skip by too many no fill");
        }
        if (!shouldSkip && mAdPools.containsKey(adRequestIndex)) {
            shouldSkip = true;
            AdLog.d(TAG, "skip by has ad");
        }
        if (!shouldSkip) {
            // Skip when the unit reached its request or show limit
            val adTimesHelper = AdTimesHelper.getInstance()
            val platform = adRequest!!.platform
            val unitid = adRequest.unitid
            if (!platform.isNullOrEmpty() && !unitid.isNullOrEmpty() && adTimesHelper.sharedPreferences != null) {
                adTimesHelper.ensureLoaded()
                val adTimes = adTimesHelper.timesMap[platform + unitid]
                if (adTimes != null) {
                    AdLog.d("AdTimesHelper", "isSkip ->  platform:" + platform + ", unitId:" + unitid + ", max_request:" + adTimes.maxRequest
                            + ", cur_request:" + adTimes.curRequest + ", max_show:" + adTimes.maxShow + ", cur_show:" + adTimes.curShow)
                    // isReachedMax judges each limit, and reaching either one skips the unit.
                    shouldSkip = AdTimesHelper.isReachedMax(adTimes.maxRequest, adTimes.curRequest)
                            || AdTimesHelper.isReachedMax(adTimes.maxShow, adTimes.curShow)
                }
            }
            if (shouldSkip) {
                AdLog.d(TAG, "skip by ad times max");
            }
        }

        // A skip logs code 9 with the current time as its start, moves to the next request and
        // continues the chain itself; true tells requestAd to stop.
        if (shouldSkip) {
            AdEventTracker.requestError(adPlacement, adRequest?.unitid ?: "",
                    9, configVer, mReqIdClient, System.currentTimeMillis(), adRequest?.platform ?: "")
            adRequestIndex++
            loadAdInternal()
            return true
        }

        return false
    }

}
