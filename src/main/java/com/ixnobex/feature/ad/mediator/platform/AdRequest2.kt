package com.ixnobex.feature.ad.mediator.platform

/**
 * Caps of one platform unit: at most maxRequest loads and maxShow impressions a day (0 = no cap).
 * requestCount and showCount are the day's counts so far.
 */
class AdRequest2 {
    var enabled: Int = 1
    var platform: String? = null
    var unitId: String? = null
    var maxRequest: Int = 0
    var maxShow: Int = 0
    var requestCount: Int? = null
    var showCount: Int? = null

    /** The loader's names for the counts. */
    var curRequest: Int?
        get() = requestCount
        set(value) { requestCount = value }

    var curShow: Int?
        get() = showCount
        set(value) { showCount = value }
}
