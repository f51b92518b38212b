package com.ixnobex.feature.ad.mediator.entity

/**
 * A placement the app asks for by id, with its format and waterfall.
 */
class AdPlacement : Cloneable {
    var id: String? = null
    var format: String? = null
    var parallelCount: Int = 0
    var adRequests: MutableList<AdRequest> = ArrayList()

    /** The copy gets its own request list; the requests themselves are shared. */
    public override fun clone(): AdPlacement {
        val copy = super.clone() as AdPlacement
        copy.adRequests = ArrayList(adRequests)
        return copy
    }
}
