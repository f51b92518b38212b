package com.ixnobex.feature.ad.mediator.entity

import com.ixnobex.feature.ad.mediator.platform.AdRequest2

/**
 * The placement config: from the server, the cache or the bundled default.
 */
class PlacementListEntity {
    var versioncode: String? = null
    var adPlacements: List<AdPlacement?>? = null
    /** Per-unit request and show caps. */
    var platforms: MutableList<AdRequest2?>? = null
}
