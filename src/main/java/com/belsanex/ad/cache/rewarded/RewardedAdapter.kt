package com.belsanex.ad.cache.rewarded

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import com.belsanex.ad.AdManager
import com.belsanex.ad.cache.IronSourceAdManager
import com.ironsource.mediationsdk.IronSource
import com.ixnobex.feature.ad.mediator.publish.ad.AdItem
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
        val item = RewardedAdItem(config.adUnitId, listener?.let { ShowListener(it, key) }) {
            host.shownRewardedKey = key
            showingKey = key
        }
        val task = IronSourceAdManager.RewardedRegisterTask(host, key, item)
        if (Looper.myLooper() == Looper.getMainLooper()) task.run() else Handler(Looper.getMainLooper()).post(task)
        IronSource.loadISDemandOnlyRewardedVideo(context as? Activity, config.adUnitId)
    }

    /**
     * The manager reports a shown instance's show failure as onAdFailed, as it does a load failure:
     * one for the shown placement that comes after a show and before its impression is that show's,
     * so besides going on to the loader (a failed request) it ends the show with the facade's
     * callback's false.
     */
    private class ShowListener(private val listener: AdAdapter.AdAdapterListener, private val key: String) : AdAdapter.AdAdapterListener by listener {

        override fun onAdImpression(ad: AdItem?) {
            showingKey = null
            listener.onAdImpression(ad)
        }

        override fun onAdFailed(errorCode: Int, errorMessage: String?) {
            listener.onAdFailed(errorCode, errorMessage)
            if (showingKey == key) {
                showingKey = null
                AdManager.instance.callback?.invoke(false)
            }
        }
    }

    companion object {
        /**
         * The placement key whose show was started and has not yet opened or failed (one full-screen
         * show at a time; the show's item may since have been replaced by the placement's reload).
         */
        private var showingKey: String? = null
    }
}
