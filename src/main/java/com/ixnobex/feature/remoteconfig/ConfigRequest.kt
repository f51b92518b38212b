/*
 * Request type for the remote config call: parses the response body as JSON, takes its "data"
 * field as a string and returns the result of passing it through decodeData.
 */
package com.ixnobex.feature.remoteconfig

import com.ixnobex.feature.network.okhttp.HttpRequest
import com.ixnobex.feature.network.publish.BaseRequest

class ConfigRequest(builder: HttpRequest.RequestBuilder<String>):
    BaseRequest<String>(builder) {
    companion object {
    }

    override fun parseData(data: String): String {
        val response =
            mJsonParser.parse(data)

        val encryptedData = response.asJsonObject["data"]

        val decodedStr = decodeData(encryptedData.asString)
        return decodedStr
    }
}
