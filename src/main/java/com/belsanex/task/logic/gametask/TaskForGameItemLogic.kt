/*
 * Fetches a game's details by app id and shares the result. Games that load successfully go into a
 * companion map used by all instances. The per-instance waiting map groups the callers of a
 * request in flight, so one request answers them all. deliver drops that group on any reply.
 */
package com.belsanex.task.logic.gametask

import com.belsanex.base.RunTime
import com.belsanex.network.base.BaseResponse
import com.belsanex.network.base.ParamsBuilder
import com.belsanex.task.api.TaskApiRequest
import com.belsanex.task.util.ParamsSigner
import com.google.gson.annotations.SerializedName
import com.ixnobex.feature.network.okhttp.HttpClientFactory
import com.ixnobex.feature.network.okhttp.HttpRequest
import com.ixnobex.feature.network.okhttp.callback.ResponseCallback
import com.telteto.center.app.model.GameItem

/**
 * The game of a game task, by app id (game/detail), kept once loaded. [preload] starts the load,
 * [fetch] answers from the cache or after the load with (appId, game); a failed load gives null.
 */
class TaskForGameItemLogic {

    class GameResponse : BaseResponse() {
        @SerializedName("data")
        var data: GameItem? = null
    }

    /**
     * An entry exists only while a request for that id is in flight, and its presence is what
     * keeps preload and fetch from sending a second request.
     */
    private val waiting = HashMap<String, MutableList<(String?, GameItem?) -> Unit>>()

    fun preload(appId: String?) {
        if (appId.isNullOrEmpty() || cache.containsKey(appId) || waiting.containsKey(appId)) return
        load(appId)
    }

    fun fetch(appId: String?, callback: (String?, GameItem?) -> Unit) {
        if (appId.isNullOrEmpty()) {
            callback(appId, null)
            return
        }
        // A cached game answers the callback at once, without a request.
        cache[appId]?.let {
            callback(appId, it)
            return
        }
        val pending = waiting[appId]
        if (pending != null) {
            pending.add(callback)
            return
        }
        load(appId)
        // load has just created the empty waiting list for this id, so the callback joins it and
        // is answered by deliver.
        waiting[appId]?.add(callback)
    }

    private fun load(appId: String) {
        waiting[appId] = ArrayList()
        val builder = HttpRequest.RequestBuilder<GameResponse>()
        builder.baseUrl = if (RunTime.isDebug) "http://203.0.113.1:7212/" else "https://api.app.example/vapi/nemo_activity/"
        builder.path = "game/detail"
        val params = ParamsBuilder.getParams()
        params["app_id"] = appId
        builder.params = ParamsSigner.sign(params)
        builder.method = HttpRequest.METHOD_POST
        builder.client = HttpClientFactory.getClient()
        builder.callback = object : ResponseCallback<GameResponse> {
            override fun onResponseSuccess(data: GameResponse?, request: Any?, fromCache: Boolean) {
                // An unsuccessful or empty reply counts as a failure: nothing is cached, so a
                // later preload or fetch requests the game again.
                val game = if (data != null && data.isSuccess) data.data else null
                if (game != null) cache[appId] = game
                deliver(appId, game)
            }

            override fun onResponseFailure(e: Exception?, request: Any?) = deliver(appId, null)
        }
        TaskApiRequest(builder, "game/detail").sendRequest()
    }

    private fun deliver(appId: String, game: GameItem?) {
        // Removing the list before calling means a callback that fetches the same id again finds
        // no pending load.
        waiting.remove(appId)?.forEach { it(appId, game) }
    }

    companion object {
        /**
         * Shared across instances, so a game loaded through one instance is served from memory to
         * every other.
         */
        private val cache = HashMap<String, GameItem>()
    }
}
