package com.telteto.center.app.data.list

import com.telteto.center.app.model.GameItem

/** Told about the pages of the recently-played list screen. */
interface ListDataListener {
    fun onDataLoaded(data: List<GameItem>?)

    fun onMoreDataLoaded(dataList: List<GameItem>?)

    fun onLoadFailed(tryLoadMore: Boolean)
}
