package com.telteto.center.app.data

import com.ixnobex.feature.network.okhttp.callback.ResponseCallback
import com.telteto.center.app.data.repo.recently.RecentlyRepository
import com.telteto.center.app.model.ModuleList
import com.telteto.center.app.net.LobbyRequest
import com.telteto.center.app.net.LobbyResponse

/**
 * Loads the modules of one lobby page ("1" lobby, "5" recommend) from the server: the rows at the
 * top, the category tabs and the all-games module, whose further pages [gameListDataSource] loads.
 */
class GameListLoader(private val pageId: String) {

    /** What the pages are told; each screen implements the names it uses. */
    interface LoadCallback {
        /** The category tabs of the page. */
        fun onModules(modules: List<ModuleList>?) {}

        /** The rows of the page, its all-games module and the count of rows that are not games. */
        fun onResult(modules: List<ModuleList>?, selectModule: ModuleList?, result: Int) {}

        fun onError() {}

        fun onEmpty(moduleList: MutableList<ModuleList>?) {}

        fun onSuccess(adList: MutableList<ModuleList>?, moduleList: ModuleList?, size: Int) {}

        fun onFailure() {}
    }

    val gameListDataSource: GameListDataSource? = GameListDataSource(pageId)

    private var callback: LoadCallback? = null

    fun load(cb: LoadCallback) {
        callback = cb
        LobbyRequest.modules(pageId, object : ResponseCallback<LobbyResponse> {
            override fun onResponseSuccess(data: LobbyResponse?, request: Any?, fromCache: Boolean) {
                onLoaded(data)
            }

            override fun onResponseFailure(e: Exception?, request: Any?) {
                callback?.let { it.onError(); it.onFailure() }
            }
        }).sendRequest()
    }

    fun refresh(cb: LoadCallback) = load(cb)

    fun reload(cb: LoadCallback) = load(cb)

    private fun onLoaded(response: LobbyResponse?) {
        val cb = callback ?: return
        val data = if (response != null && response.isSuccess()) response.data else null
        if (data == null) {
            cb.onError()
            cb.onFailure()
            return
        }
        val rows = ArrayList(data.modules ?: emptyList())
        if (rows.isEmpty() && data.tabs.isNullOrEmpty() && data.allGames == null) {
            cb.onEmpty(rows)
            cb.onError()
            cb.onFailure()
            return
        }
        rows.firstOrNull { it.type == "recently" }?.let { RecentlyRepository.getInstance().setModule(pageId, it) }
        data.allGames?.let { gameListDataSource?.continueFrom(it, it.gameList?.size ?: 0) }
        // the rows that are not games: spacer, module rows, all-games header, footer
        val count = rows.size + 3
        cb.onModules(data.tabs)
        cb.onResult(rows, data.allGames, count)
        cb.onSuccess(rows, data.allGames, count)
    }

    /** Results that arrive later reach no screen. */
    fun release() {
        callback = null
        gameListDataSource?.release()
    }

    fun detach() = release()
}
