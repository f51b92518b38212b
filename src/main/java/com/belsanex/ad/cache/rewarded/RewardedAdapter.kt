package com.belsanex.ad.cache.rewarded

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import com.belsanex.ad.cache.IronSourceAdManager
import com.ironsource.mediationsdk.IronSource
import com.ixnobex.feature.ad.mediator.publish.adapter.AdAdapter
import com.ixnobex.feature.ad.mediator.publish.adapter.AdAdapterConfig
import com.ixnobex.feature.ad.mediator.publish.adapter.UniqueAdAdapter

/**
 * The mediator's adapter for IronSource rewarded video: registers an item for the unit's instance
 * id (one per placement, on the UI thread, where the manager reads its items), then asks the SDK
 * to load that instance.
 */
class RewardedAdapter(private val host: IronSourceAdManager) : UniqueAdAdapter {

    override fun loadAd(context: Context?, config: AdAdapterConfig, listener: AdAdapter.AdAdapterListener?) {
        val key = config.placementId + ":" + config.adUnitId
        val item = RewardedAdItem(config.adUnitId, listener) { host.shownRewardedKey = key }
        val task = IronSourceAdManager.RewardedRegisterTask(host, key, item)
        if (Looper.myLooper() == Looper.getMainLooper()) task.run() else Handler(Looper.getMainLooper()).post(task)
        IronSource.loadISDemandOnlyRewardedVideo(context as? Activity, config.adUnitId)
    }
}
