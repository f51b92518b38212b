/*
 * Loads marquee lines for one tag as soon as it is built and gives them to the layout, starting it
 * unless the page is paused. pause and resume set a flag and stop or start the layout. The flag
 * matters for a reply that arrives while paused: that reply sets the texts without starting.
 * release drops the layout, and after that a late reply and later pause or resume calls do
 * nothing.
 */
package com.belsanex.task.logic

import android.content.Context
import com.belsanex.base.RunTime
import com.belsanex.network.base.BaseResponse
import com.belsanex.network.base.ParamsBuilder
import com.belsanex.task.api.TaskApiRequest
import com.belsanex.task.util.ParamsSigner
import com.belsanex.task.widget.VerticalMarqueeLayout
import com.google.gson.annotations.SerializedName
import com.ixnobex.feature.network.okhttp.HttpClientFactory
import com.ixnobex.feature.network.okhttp.HttpRequest
import com.ixnobex.feature.network.okhttp.callback.ResponseCallback

/**
 * The scrolling winners line of the task page ("list") and the invite page ("invite"): loads the
 * lines (task/marquee, type = tag) into the layout and starts it; pause/resume follow the page,
 * release stops it for good.
 */
class MarqueeLogic(context: Context?, private var layout: VerticalMarqueeLayout?, private val tag: String) {

    class MarqueeResponse : BaseResponse() {
        @SerializedName("data")
        var data: List<String>? = null
    }

    /**
     * Read by the response callback, which can run after pause.
     */
    private var paused = false

    init {
        load()
    }

    private fun load() {
        val builder = HttpRequest.RequestBuilder<MarqueeResponse>()
        builder.baseUrl = if (RunTime.isDebug) "http://203.0.113.1:7212/" else "https://api.app.example/vapi/nemo_activity/"
        builder.path = "task/marquee"
        val params = ParamsBuilder.getParams()
        params["type"] = tag
        builder.params = ParamsSigner.sign(params)
        builder.method = HttpRequest.METHOD_POST
        builder.client = HttpClientFactory.getClient()
        builder.callback = object : ResponseCallback<MarqueeResponse> {
            override fun onResponseSuccess(data: MarqueeResponse?, request: Any?, fromCache: Boolean) {
                val lines = data?.data
                // The layout is null after release, so the reply is dropped then.
                val view = layout ?: return
                // Null or empty data keeps whatever the layout showed before.
                if (lines.isNullOrEmpty()) return
                view.setTexts(lines)
                if (!paused) view.start()
            }

            // Failures are ignored, with no retry, and the layout keeps its current state.
            override fun onResponseFailure(e: Exception?, request: Any?) {}
        }
        TaskApiRequest(builder, "task/marquee").sendRequest()
    }

    fun pause() {
        paused = true
        layout?.stop()
    }

    fun resume() {
        paused = false
        layout?.start()
    }

    fun release() {
        layout?.stop()
        layout = null
    }
}
