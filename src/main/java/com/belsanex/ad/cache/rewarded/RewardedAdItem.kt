package com.belsanex.ad.cache.rewarded

import android.app.Activity
import com.ironsource.mediationsdk.IronSource
import com.ixnobex.feature.ad.mediator.publish.ad.AdInstance
import com.ixnobex.feature.ad.mediator.publish.adapter.AdAdapter

/**
 * One IronSource demand-only rewarded instance; IronSourceAdManager passes the SDK's events for
 * this instance id to the listener, a show's events only to the placement shown ([onShow]).
 */
class RewardedAdItem(val instanceId: String?, val listener: AdAdapter.AdAdapterListener?, private val onShow: () -> Unit = {}) : AdInstance {

    override fun getAd(): Any? = instanceId

    override fun show(activity: Activity?) {
        onShow()
        IronSource.showISDemandOnlyRewardedVideo(instanceId)
    }

    override fun getFormat(): String = "reward"

    override fun getPlatform(): String = "ironsource"

    override fun getAdTitle(): String = ""

    override fun getAdBody(): String = ""

    override fun getAdCallToAction(): String = ""
}
