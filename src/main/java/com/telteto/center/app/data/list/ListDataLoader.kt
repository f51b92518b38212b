package com.telteto.center.app.data.list

import com.ixnobex.feature.network.okhttp.callback.ResponseCallback
import com.telteto.center.app.model.GameItem
import com.telteto.center.app.net.ListResponse
import com.telteto.center.app.net.LobbyRequest

/**
 * Pages (10 a page) through the games the user played last, for the list screen: [load] asks for
 * the page at [offset]; a first page replaces the list, a further one ([isLoadMore]) is appended.
 */
class ListDataLoader {
    var listener: ListDataListener? = null
    var offset = 0
    var isLoadMore = false
    var hasMore = true
    var loading = false

    fun load(offset: Int, category: String?) {
        if (loading) return
        loading = true
        val more = isLoadMore
        LobbyRequest.recent(offset, PAGE_SIZE, object : ResponseCallback<ListResponse> {
            override fun onResponseSuccess(data: ListResponse?, request: Any?, fromCache: Boolean) {
                loading = false
                if (data == null || !data.isSuccess()) {
                    listener?.onLoadFailed(more)
                    return
                }
                val items: List<GameItem> = data.body?.items ?: emptyList()
                this@ListDataLoader.offset = offset + items.size
                hasMore = items.size >= PAGE_SIZE
                if (more) listener?.onMoreDataLoaded(items) else listener?.onDataLoaded(items)
            }

            override fun onResponseFailure(e: Exception?, request: Any?) {
                loading = false
                listener?.onLoadFailed(more)
            }
        }).sendRequest()
    }

    private companion object {
        const val PAGE_SIZE = 10
    }
}
