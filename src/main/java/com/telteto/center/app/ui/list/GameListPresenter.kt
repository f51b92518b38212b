/*
 * Loads game lists for a screen in one of two ways, chosen by type. Type -1 goes through a
 * ListDataLoader whose listener forwards results to the view. Other types send paged
 * GameListRequests, guarded by the loading and hasMore flags and advanced by loadedCount. Either
 * path ends in setListGames for a first load or setMoreListGames for a follow-up page, with null
 * lists on failure. start reads type and category, so setType and setModule come first; start
 * resets the paging state, and destroy detaches the loader. EventBus handlers forward package
 * install and delete events to the view.
 */
package com.telteto.center.app.ui.list

import android.text.TextUtils
import com.belsanex.analytics.AnalyticsClient
import com.belsanex.base.annotation.ActivityAnnotation
import com.belsanex.base.ui.BasePresenter
import com.belsanex.base.ui.dialog.LoadingDialog
import com.belsanex.base.util.Logger
import com.ixnobex.feature.network.okhttp.HttpCallback as BaseRequest
import com.telteto.center.app.event.ApkInstallEvent
import com.telteto.center.app.event.DeleteEvent
import com.telteto.center.app.data.list.ListDataListener
import com.telteto.center.app.data.list.ListDataLoader
import com.telteto.center.app.net.GameListRequest
import com.telteto.center.app.net.ListResponse
import com.telteto.center.app.model.GameItem
import com.telteto.center.app.model.ModuleList
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

@ActivityAnnotation
class GameListPresenter(gameListView: GameListContract.GameListView?) : BasePresenter<GameListContract.GameListView>(gameListView), GameListContract.IGameListPresenter {

    /**
     * Selects the loading path: -1 uses the loader, and any other value is passed to the request.
     */
    private var type = 0
    private var loadingDialog: LoadingDialog? = null

    /**
     * loadedCount is sent with each request, and loadMore picks which view method receives the
     * next result.
     */
    var loadedCount = 0
    var loadMore = false

    var hasMore = true

    /**
     * Set while a request is in flight, so requestPage drops overlapping calls.
     */
    var loading = false

    private var loader: ListDataLoader? = null

    private var category: String? = null

    var module: ModuleList? = null

    /**
     * Only first loads and failures dismiss the loading dialog. A failure goes through showList,
     * so tryLoadMore picks the view method.
     */
    private val listener: ListDataListener = object : ListDataListener {
        override fun onDataLoaded(data: List<GameItem>?) {
            loadingDialog?.dismiss()
            view?.setListGames(module, data)
        }

        override fun onMoreDataLoaded(dataList: List<GameItem>?) {
            view?.setMoreListGames(module, dataList)
        }

        override fun onLoadFailed(tryLoadMore: Boolean) {
            loadingDialog?.dismiss()
            showList(null, tryLoadMore)
        }

    }

    init {
        // loader is always null here, so each presenter builds its own loader and attaches the
        // listener.
        if (loader == null) {
            loader = ListDataLoader()
        }
        loader?.listener = listener
    }




    override fun setType(type: Int) {
        this.type = type
    }

    /**
     * module and category are kept even when module is null, but the page_show event is tracked
     * only for a non-null module.
     */
    override fun setModule(module: ModuleList?, from: String?, category: String?) {
        this.module = module
        this.category = category
        if (module == null) return

        val mId = module.id.toString()
        val mTitle = module.name
        val mLoc = module.location.toString()

        AnalyticsClient.getInstance().track("page_show", "page_name", "game_list",
                "from", from,
                "module_id", mId,
                "module_name", mTitle,
                "module_loc", mLoc)
    }

    override fun start() {
        // A new dialog is made on each start; the loader callbacks or response handlers dismiss
        // it.
        loadingDialog = LoadingDialog.create()
        // Type -1 is served by the list loader instead of paged requests
        if (type == -1) {
            hasMore = true
            loader?.let {
                it.offset = 0
                it.isLoadMore = false
                it.hasMore = true
                it.load(0, category)
            }
        } else {
            // Restarting from zero with loadMore false makes the next result replace the list
            // through setListGames.
            loadedCount = 0
            loadMore = false
            requestPage()
        }
    }

    override fun loadMore() {
        if (type == -1) {
            loader?.let {
                // When the loader has no more data, the listener is called with null, so the view
                // gets setMoreListGames(module, null) without any load.
                if (!it.hasMore) {
                    it.listener?.onMoreDataLoaded(null)
                    return
                }
                it.isLoadMore = true
                it.load(it.offset, category)
            }
        } else {
            // loadMore stays true until the next start, so every later result is appended.
            loadMore = true
            requestPage()
        }
    }

    override fun destroy() {
        loadingDialog?.release()
        // Clearing the listener stops late loader results from reaching this presenter, and the
        // other fields return to their start values.
        loader?.let {
            it.listener = null
            it.offset = 0
            it.isLoadMore = false
            it.hasMore = true
            it.loading = false
        }
        super.destroy()
    }

    private fun requestPage() {
        // Both guards return without any view callback when the end was reached or a request is
        // pending.
        if (!hasMore) {
            return
        }

        if (loading) {
            return
        }

        loading = true

        val request = GameListRequest.create(type, loadedCount, category, object : BaseRequest.ResponseCallback {
            override fun onResponseSuccess(response: Any?, sentData: Any?, isPreLoad: Boolean) {
                val listResponse = response as ListResponse?
                loading = false
                loadingDialog?.dismiss()
                // A null response, a failed response and a missing body each report a null list to
                // the view method that loadMore selects.
                if (listResponse == null) {
                    showList(null, loadMore)
                    return
                }
                if (!listResponse.isSuccess()) {
                    showList(null, loadMore)
                } else {
                    val body = listResponse.body
                    if (body == null) {
                        showList(null, loadMore)
                        return
                    }
                    val items = body.items
                    // Example: 10 items returned, 3 of them with an empty gameUrl, gives 7 shown,
                    // moves loadedCount from 0 to 10 and keeps hasMore true; a next page of 6
                    // brings loadedCount to 16 and sets hasMore false.
                    if (items != null && !items.isEmpty()) {
                        val list = ArrayList<GameItem>()
                        for (item in items) {
                            if (!TextUtils.isEmpty(item.gameUrl)) {
                                list.add(item)
                            }
                        }
                        showList(list, loadMore)
                        // The offset grows by all returned items, and a page of fewer than 10
                        // returned items is treated as the last.
                        loadedCount += items.size
                        if (items.size < 10) {
                            hasMore = false
                        }
                    } else {
                        // An empty or null item list reports null and leaves loadedCount and
                        // hasMore unchanged.
                        showList(null, loadMore)
                    }
                }

            }

            // A failure clears loading and the dialog and reports a null list; hasMore is
            // unchanged, so a later call may request again.
            override fun onResponseFailure(exception: Exception?, sentData: Any?) {
                loading = false
                loadingDialog?.dismiss()
                Logger.log(exception)
                showList(null, loadMore)
            }

        })

        request.sendRequest()
    }

    override fun canLoadMore(): Boolean {
        if (type == -1) {
            // With no loader, type -1 reports that there is no more data.
            return loader?.hasMore ?: false
        }
        return hasMore
    }

    /**
     * Shared by the loader failure callback and the request handlers: loadMore true appends
     * through setMoreListGames, and false replaces through setListGames.
     */
    fun showList(dataList: List<GameItem>?, loadMore: Boolean) {
        if (loadMore) {
            view?.setMoreListGames(module, dataList)
        } else {
            view?.setListGames(module, dataList)
        }
    }

    /**
     * Delivered on the main thread; events without a package name are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onGameApkInstall(event: ApkInstallEvent?) {
        if (event == null || TextUtils.isEmpty(event.packageName)) {
            return
        }
        view?.onGameApkInstall(event.packageName)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceiveDelete(deleteEvent: DeleteEvent?) {
        // Null events and empty package names are ignored, and the package name is forwarded as it
        // is.
        if (deleteEvent == null) {
            return
        }
        val title = deleteEvent.packageName
        if (TextUtils.isEmpty(title)) {
            return
        }
        view?.onReceiveDelete(title)
    }
}
