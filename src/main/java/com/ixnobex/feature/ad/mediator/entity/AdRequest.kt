package com.ixnobex.feature.ad.mediator.entity

/**
 * One waterfall entry of a placement: a platform's unit, tried in ascending priority.
 */
class AdRequest : Comparable<AdRequest> {
    var platform: String? = null
    var unitid: String? = null
    var count: Int = 1
    var ext: String? = null
    var priority: Int = 0

    override fun compareTo(other: AdRequest): Int = priority.compareTo(other.priority)
}
