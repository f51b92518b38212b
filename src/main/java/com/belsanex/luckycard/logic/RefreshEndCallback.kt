/*
 * Runs when a refresh request ends; it ignores the response, clears the model's refreshing flag
 * and asks the model to reload its data.
 */
package com.belsanex.luckycard.logic

import com.ixnobex.feature.network.publish.response.ResponseEntry

internal class RefreshEndCallback(private val model: LuckyCardModel) :
    (ResponseEntry<String>?) -> Unit {
    override fun invoke(p1: ResponseEntry<String>?) {
        model.isRefreshing = false
        model.requestData()
    }
}
