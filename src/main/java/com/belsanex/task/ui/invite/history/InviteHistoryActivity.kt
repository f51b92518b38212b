/*
 * Lists the friends the user invited. onCreate shows the two totals passed in by the caller and an
 * empty list. load then posts a signed invite/history request and hands the returned items to the
 * adapter. The totals are not recomputed here; they come only from the intent extras.
 */
package com.belsanex.task.ui.invite.history

import android.os.Bundle
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.belsanex.base.RunTime
import com.belsanex.login.base.BaseSaveInfoActivity
import com.belsanex.network.base.BaseResponse
import com.belsanex.network.base.ParamsBuilder
import com.belsanex.task.R
import com.belsanex.task.adapter.invite.history.InviteHistoryAdapter
import com.belsanex.task.api.TaskApiRequest
import com.belsanex.task.model.InviteHistoryItem
import com.belsanex.task.util.ParamsSigner
import com.google.gson.annotations.SerializedName
import com.ixnobex.feature.network.okhttp.HttpClientFactory
import com.ixnobex.feature.network.okhttp.HttpRequest
import com.ixnobex.feature.network.okhttp.callback.ResponseCallback

/**
 * The friends the user invited (invite/history) under the page's totals, which come as the extras
 * "friends" and "earn" (the texts the invite page shows).
 */
class InviteHistoryActivity : BaseSaveInfoActivity() {

    /**
     * The body's data field is the list itself, not an object that wraps it.
     */
    class HistoryResponse : BaseResponse() {
        @SerializedName("data")
        var data: List<InviteHistoryItem>? = null
    }

    private var adapter: InviteHistoryAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_invite_history)
        findViewById<TextView>(R.id.tv_title).setText(R.string.invite_history_title)
        findViewById<android.view.View>(R.id.iv_back).setOnClickListener { finish() }
        // If an extra is missing, getStringExtra returns null and the text view stays empty.
        findViewById<TextView>(R.id.history_friends_tv).text = intent.getStringExtra("friends")
        findViewById<TextView>(R.id.history_earn_tv).text = intent.getStringExtra("earn")
        val list = findViewById<RecyclerView>(R.id.history_list)
        list.layoutManager = LinearLayoutManager(this)
        // The adapter starts with no items, so the list can draw before the answer arrives.
        adapter = InviteHistoryAdapter(this, null)
        list.adapter = adapter
        load()
    }

    private fun load() {
        val builder = HttpRequest.RequestBuilder<HistoryResponse>()
        builder.baseUrl = if (RunTime.isDebug) "http://203.0.113.1:7212/" else "https://api.app.example/vapi/nemo_activity/"
        builder.path = "invite/history"
        builder.params = ParamsSigner.sign(ParamsBuilder.getParams())
        builder.method = HttpRequest.METHOD_POST
        builder.client = HttpClientFactory.getClient()
        builder.callback = object : ResponseCallback<HistoryResponse> {
            override fun onResponseSuccess(data: HistoryResponse?, request: Any?, fromCache: Boolean) {
                // Drops answers that arrive after the page has started finishing, as well as empty
                // bodies and refusals; the list stays as it was.
                if (isFinishing || data == null || !data.isSuccess) return
                adapter?.setData(data.data)
            }

            // A failed request leaves the list empty; nothing retries it.
            override fun onResponseFailure(e: Exception?, request: Any?) {}
        }
        TaskApiRequest(builder, "invite/history").sendRequest()
    }
}
