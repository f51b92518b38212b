/*
 * Runs when a load-more request ends; it ignores the response, clears the model's load-more flag
 * and asks the model to reload its data.
 */
package com.belsanex.luckycard.logic

import com.ixnobex.feature.network.publish.response.ResponseEntry

internal class LoadMoreEndCallback(private val model: LuckyCardModel) :
    (ResponseEntry<String>?) -> Unit {
    override fun invoke(p1: ResponseEntry<String>?) {
        model.isLoadingMore = false
        model.requestData()
    }
}
