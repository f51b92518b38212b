/*
 * Lazily builds one Retrofit feedback service on the first getRequestApi call and returns that
 * cached instance afterwards.
 */
package com.ixnobex.feature.feedback.network

import com.ixnobex.feature.network.publish.ServiceFactory

object FeedbackRequestApi {

    private var api: IFeedbackRequesetApi? = null

    fun getRequestApi(): IFeedbackRequesetApi {
        if (api == null) {
            api = ServiceFactory(FeedbackNetworkManager.host)
                .createService(IFeedbackRequesetApi::class.java)
        }
        return api!!
    }
}
