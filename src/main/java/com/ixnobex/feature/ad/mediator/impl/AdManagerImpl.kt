/*
 * Keeps the ad placement list and hands out ad loaders for it. setListener stores the config,
 * loads the cached placement list from preferences (or the bundled default), sorts it and starts a
 * network refresh, then seeds AdTimesHelper with saved request and show counts. updateConfig waits
 * for a connection, fetches the list through Retrofit, and lets ConfigCallback either retry or
 * save and publish the result. createAd finds a placement by id and builds a parallel or single
 * loader. setListener must run first, because createAd needs config and the callback writes
 * through prefs.
 */
package com.ixnobex.feature.ad.mediator.impl

import android.content.Context
import android.content.SharedPreferences
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import com.ixnobex.feature.ad.mediator.AdRegistry
import com.ixnobex.feature.ad.mediator.adtimes.helper.AdTimesHelper
import com.ixnobex.feature.ad.mediator.entity.AdPlacement
import com.ixnobex.feature.ad.mediator.entity.PlacementListEntity
import com.ixnobex.feature.ad.mediator.publish.AdConfig
import com.ixnobex.feature.ad.mediator.publish.AdErrorInfo
import com.ixnobex.feature.ad.mediator.publish.AdLoader2
import com.ixnobex.feature.ad.mediator.publish.AdSource
import com.ixnobex.feature.ad.mediator.util.AdEventTracker
import com.ixnobex.feature.ad.mediator.util.AdLog
import com.ixnobex.feature.ad.mediator.util.DefaultConfig
import com.ixnobex.feature.ad.mediator.util.ThreadUtil
import com.ixnobex.feature.base.host.AppHost
import com.ixnobex.feature.base.publish.ImplProvider
import com.ixnobex.feature.network.publish.ServiceFactory
import com.ixnobex.library.base.prefs.PrefsUtil
import com.ixnobex.library.base.util.JsonUtil
import com.ixnobex.library.base.entity.BaseRequestEntity
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.util.Collections
import java.util.HashMap

open class AdManagerImpl : AdSource {

    private val initState = 1

    /**
     * True while a fetch is in flight: set just before enqueue and cleared in both callback paths,
     * so an overlapping updateConfig only tracks "loading" and returns.
     */
    private var loading = false
    /**
     * Failures retried in the current chain: 0 is tracked as "start", anything else as "restart",
     * and any response resets it.
     */
    private var retryCount = 0
    private var config: AdConfig? = null
    /**
     * Assigned in setListener; onResponse writes the fetched list through it.
     */
    private lateinit var prefs: SharedPreferences
    /**
     * Cached list at first, then replaced by each successful fetch; createAd reads it.
     */
    var placements: PlacementListEntity? = null

    final override fun setListener(config: AdConfig?) {
        this.config = config
        AdRegistry.register(config)

        val context = ImplProvider.getImpl(AppHost::class.java).context

        prefs = PrefsUtil.getPrefs(context, "ad_sp")
        // The receiver is the bundled default string, used only when preferences hold no
        // "ad_config_key", so a previously saved server list wins.
        DefaultConfig.getString(context, "ad_mediation_default_config").apply {
            val config = prefs.getString("ad_config_key", this)
            if (!TextUtils.isEmpty(config)) {
                placements = JsonUtil.fromJson(config, PlacementListEntity::class.java)
                sortAdRequests(placements)
            }
        }
        // Runs asynchronously, so the cached placements stay in use until a fetch succeeds.
        updateConfig()

        (config?.platforms ?: placements?.platforms)?.takeIf { config != null && !it.isNullOrEmpty() }?.apply {
            val times = AdTimesHelper.getInstance()
            if (context != null) {
                times.prefs = PrefsUtil.getPrefs(context.applicationContext, "ad_times_sp")
            }
            // A status of -1 skips seeding entirely.
            if (times.status() != -1) {
                AdLog.d("AdTimesHelper", "initConfigs -> ${this.size}")
                forEach {
                    it?.apply {
                        if (this.enabled == 1) {
                            // Platform and unit id are trimmed and joined, e.g. "p" and "42" give
                            // "p42", and the same key finds the saved request and show counts.
                            val key = (this.platform?.trim() +  this.unitId?.trim())
                            this.requestCount = times.prefs?.getInt(AdTimesHelper.AdTimesKeys.requestKey(key), 0)
                            this.showCount = times.prefs?.getInt(AdTimesHelper.AdTimesKeys.showKey(key), 0)
                            // A later enabled entry with the same key replaces the earlier one in
                            // the map.
                            times.configs[key] = this
                            AdLog.d("AdTimesHelper", "initConfigs -> platform:${this.platform} ,unitId:${this.unitId}, max_request:$maxRequest, max_show:$maxShow")
                        }
                    }
                }
            }
        }
    }

    @Synchronized
    final override fun createAd(context: Context?, placementId: String?): AdLoader2? {
        // Returns null when context is null, placementId is empty or setListener has not set a
        // config.
        if (context != null && !TextUtils.isEmpty(placementId) && config != null) {
            var placement: AdPlacement? = null
            val entity = placements
            if (entity?.adPlacements != null && entity.adPlacements?.size ?: 0 > 0) {
                val validPlacements = entity.adPlacements!!
                // The first placement whose id matches wins; later duplicates are ignored.
                for (p in validPlacements) {
                    if (p != null && !TextUtils.isEmpty(p.id)) {
                        if (p.id == placementId) {
                            placement = p
                            break
                        }
                    }
                }
            }

            if (placement == null) {
                return null
            }

            val platformFactory = config!!.adapter
            // Empty when no placement list has been loaded.
            val versionCode = entity?.versioncode ?: ""
            return when {
                // A parallelCount of 2 or more gets a ParallelAdLoader; 1 or 0 gets an AdLoader
                // given a clone instead of the shared list entry.
                placement.parallelCount > 1 -> ParallelAdLoader(placement, platformFactory, versionCode)
                else -> AdLoader(context, placement.clone(), platformFactory, versionCode, config!!.priority)
            }
        }
        return null
    }

    fun updateConfig() {
        AdLog.d("ad-manager", "update-config")
        ThreadUtil.runOnNetworkConnected(ImplProvider.getImpl(AppHost::class.java).context, object : Runnable {
            override fun run() {
                AdLog.d("ad-manager", "onNetworkConnected")
                // True when there is no config or it asks for preload; it only picks between the
                // two default URLs.
                val reqConfig = config == null || config!!.preload
                AdLog.d("ad-manager", "reqConfig:$reqConfig")
                // A non-empty placementId from the config is used as the whole request URL.
                val placementUrl = config?.placementId.takeIf { !TextUtils.isEmpty(it) }
                        ?: if (reqConfig) {"https://api.test.host.example/api/adserver/mediation/get/"} else "https://api.apk.host.example/api/adserver/mediation/get/"

                placements?.let {
                    AdEventTracker.track(if (retryCount == 0) "start" else "restart", it.versioncode, 0)
                }
                if (loading) {
                    placements?.let { AdEventTracker.track("loading", it.versioncode, 101) }
                    return
                }
                loading = true
                AdLog.d("ad-manager", "reqConfig, start load")
                // The full URL passed to fetchPlacements takes the place of the service base URL
                // for this call; the query map is empty.
                ServiceFactory("https://api.test.host.example/").createService(PlacementApi::class.java).fetchPlacements(placementUrl, HashMap()).enqueue(ConfigCallback())
            }
        })
    }

    private inner class ConfigCallback : Callback<BaseRequestEntity<PlacementListEntity>> {
        override fun onFailure(call: Call<BaseRequestEntity<PlacementListEntity>>, t: Throwable) {
            // Cleared first so the delayed retry passes the loading guard.
            loading = false
            AdLog.e("AdManagerImp", "init config failed:${t.message}")
            val errorInfo = AdErrorInfo(2, "network error")
            placements?.let { AdEventTracker.track("fail", it.versioncode, errorInfo.errorCode) }
            // Counts go 0→1→2 with a retry each time, then reset at 2 without one: three attempts
            // at most, 1000 ms apart, each posted on the main thread.
            if (retryCount >= 2) {
                retryCount = 0
            } else {
                ++retryCount
                Handler(Looper.getMainLooper()).postDelayed(object : Runnable {
                    override fun run() {
                        updateConfig()
                    }
                }, 1000)
            }
        }

        override fun onResponse(call: Call<BaseRequestEntity<PlacementListEntity>>, response: Response<BaseRequestEntity<PlacementListEntity>>) {
            loading = false
            retryCount = 0
            val ret = response.body()
            // Rejects HTTP failure, a missing body, status other than 1 or null data, and keeps
            // the current placements.
            if (!response.raw().isSuccessful || ret == null || ret.status != 1 || ret.data == null) {
                AdLog.e("AdManagerImp", "init config onResponse failed:")
                val errorInfo = AdErrorInfo(4, "response error")
                placements?.let { AdEventTracker.track("fail", it.versioncode, errorInfo.errorCode) }
                return
            }

            val entity = ret.data
            // Sorting before saving means both the stored JSON and the in-memory list are ordered.
            sortAdRequests(entity)
            entity?.let { AdEventTracker.track("suc", it.versioncode, 0) }

            // save app config
            if (entity != null) {
                // Read back by the next setListener under the same key.
                val editor: SharedPreferences.Editor? = prefs.edit()
                editor?.putString("ad_config_key", JsonUtil.toJson(entity))
                editor?.apply()
            }

            // update ad config
            placements = entity
            AdLog.d("AdManagerImp", "init config success:" + JsonUtil.toJson(placements))
        }
    }

    /**
     * Sorts each non-null placement's adRequests in place by their natural ordering; a null or
     * empty list is left alone.
     */
    private fun sortAdRequests(entity: PlacementListEntity?) {
        if (entity == null  || entity.adPlacements.isNullOrEmpty()) return
        val size: Int = entity.adPlacements?.size ?: 0
        var i = 0
        while (i < size) {
            val placement = entity.adPlacements!![i]
            if (placement != null) Collections.sort(placement.adRequests)
            ++i
        }
    }
}
