/*
 * Builds the feedback submission request on the shared HTTP request builder. The factory sets host
 * and API from FeedbackNetworkManager and attaches the caller's callback between begin and end. It
 * then merges the public parameters with the message, the contact value and a JSON string of image
 * paths, gives the builder a client and wraps it in a FeedbackRequest.
 */
package com.ixnobex.feature.feedback.network

import android.text.TextUtils
import com.ixnobex.feature.base.publish.ImplProvider
import com.ixnobex.feature.feedback.model.FeedbackDataEntity
import com.ixnobex.feature.network.okhttp.HttpCallbacks
import com.ixnobex.feature.network.okhttp.HttpClientFactory
import com.ixnobex.feature.network.okhttp.HttpRequest.RequestBuilder
import com.ixnobex.feature.network.publish.BaseRequest
import com.ixnobex.feature.network.publish.PublicParamsProvider
import com.ixnobex.library.base.entity.BaseRequestEntity
import org.json.JSONObject

class FeedbackRequest(builder: RequestBuilder<BaseRequestEntity<FeedbackDataEntity>>) :
    BaseRequest<BaseRequestEntity<FeedbackDataEntity>>(builder) {

    companion object {

        fun newFeedbackRequest(
            msg: String,
            contactInfo: String,
            list: MutableList<String>,
            listener: HttpCallbacks.ResponseCallback<BaseRequestEntity<FeedbackDataEntity>>
        ): FeedbackRequest {

            val builder =
                RequestBuilder<BaseRequestEntity<FeedbackDataEntity>>()
            builder.setHost(FeedbackNetworkManager.host).setApi(FeedbackNetworkManager.api)
            builder.begin()
            builder.setCallback(listener)
            builder.end()
            // A copy: the provider's map is shared by every request.
            val map = java.util.TreeMap(getParamTreeMap())

            // An empty message leaves the msg key out, while whatsappid is added whatever
            // contactInfo holds.
            if (!TextUtils.isEmpty(msg)) {
                map["msg"] = msg
            }
            map["whatsappid"] = contactInfo

            // Image paths are sent as a JSON object keyed by their index
            val sizeCount = list.size
            val imageUrlJsonObj = JSONObject()
            // For example, paths a and b become {"0":"a","1":"b"}, and an empty list gives {},
            // which is still sent as ext_content.
            for (i in 0 until sizeCount) {
                val onePath = list.get(i)
                imageUrlJsonObj.put("$i", onePath)
            }
            val imageUrlStr = imageUrlJsonObj.toString()
            map["ext_content"] = imageUrlStr
            // The caller's list is emptied once its paths are serialized, so the same list cannot
            // supply the images for a second request.
            list.clear()

            builder.setParams(map)
            builder.setClient(HttpClientFactory.create())
            return FeedbackRequest(builder)
        }

        /**
         * Reads params from the PublicParamsProvider that ImplProvider returns; the factory adds
         * its keys only to its own copy.
         */
        fun getParamTreeMap(): Map<String, String> {
            return ImplProvider.getImpl(PublicParamsProvider::class.java).params
        }
    }
}
