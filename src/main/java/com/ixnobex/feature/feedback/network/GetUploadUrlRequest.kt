/*
 * Builds the request that sends one file name to the feedback host's upload-file API. Host, API
 * and callback are set on the shared request builder first. A copy of the public parameters then
 * gains the filename key, and the builder is given a client from HttpClientFactory and wrapped.
 */
package com.ixnobex.feature.feedback.network

import android.text.TextUtils
import com.ixnobex.feature.base.publish.ImplProvider
import com.ixnobex.feature.feedback.model.CheckUploadEntity
import com.ixnobex.feature.network.okhttp.HttpCallbacks
import com.ixnobex.feature.network.okhttp.HttpClientFactory
import com.ixnobex.feature.network.okhttp.HttpRequest.RequestBuilder
import com.ixnobex.feature.network.publish.BaseRequest
import com.ixnobex.feature.network.publish.PublicParamsProvider
import com.ixnobex.library.base.entity.BaseRequestEntity

class GetUploadUrlRequest(builder: RequestBuilder<BaseRequestEntity<CheckUploadEntity>>) :
    BaseRequest<BaseRequestEntity<CheckUploadEntity>>(builder) {

    companion object {

        fun getUploadUrlRequest(
            filename: String,
            listener: HttpCallbacks.ResponseCallback<BaseRequestEntity<CheckUploadEntity>>
        ): GetUploadUrlRequest {

            val builder =
                RequestBuilder<BaseRequestEntity<CheckUploadEntity>>()
            builder.setHost(FeedbackNetworkManager.host).setApi(FeedbackNetworkManager.upLoadFileApi)
            // The callback is set between begin and end, in the same order FeedbackRequest uses.
            builder.begin()
            builder.setCallback(listener)
            builder.end()
            // A copy: the provider's map is shared by every request.
            val map = java.util.TreeMap(getParamTreeMap())

            // An empty file name omits the filename key, so the request carries only the public
            // parameters.
            if (!TextUtils.isEmpty(filename)) {
                map["filename"] = filename
            }

            builder.setParams(map)
            builder.setClient(HttpClientFactory.create())
            return GetUploadUrlRequest(builder)
        }

        fun getParamTreeMap(): Map<String, String> {
            return ImplProvider.getImpl(PublicParamsProvider::class.java).params
        }
    }
}
