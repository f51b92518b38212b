package com.belsanex.ad.cache.interstitial

import android.app.Activity
import com.ironsource.mediationsdk.IronSource
import com.ixnobex.feature.ad.mediator.publish.ad.AdInstance
import com.ixnobex.feature.ad.mediator.publish.adapter.AdAdapter

/**
 * One IronSource demand-only interstitial instance; IronSourceAdManager passes the SDK's events
 * for this instance id to the listener.
 */
class InterstitialAdItem(val instanceId: String?, val listener: AdAdapter.AdAdapterListener?) : AdInstance {

    override fun getAd(): Any? = instanceId

    override fun show(activity: Activity?) {
        IronSource.showISDemandOnlyInterstitial(instanceId)
    }

    override fun getFormat(): String = "interstitial"

    override fun getPlatform(): String = "ironsource"

    override fun getAdTitle(): String = ""

    override fun getAdBody(): String = ""

    override fun getAdCallToAction(): String = ""
}
