/*
 * Loads one module's games page by page through a lazily created GameListDataSource and hands each
 * page to the view to append.
 */
package com.telteto.center.app.ui.frm.list

import com.belsanex.base.ui.BasePresenter
import com.belsanex.network.constant.NetworkConstants as NetConstant
import com.telteto.center.app.data.GameListDataSource
import com.telteto.center.app.model.GameItem
import com.telteto.center.app.model.ModuleList

class GameListPresenter(iView: GameListContract.View) : BasePresenter<GameListContract.View>(iView), GameListContract.Presenter {
    private var module: ModuleList? = null
    /**
     * Created on first use; onDestroy reads value, so it builds a data source even if nothing was
     * loaded.
     */
    private var dataSource = lazy {
        GameListDataSource(NetConstant.PAGE_ID)
    }

    override fun onDestroy() {
        dataSource.value.release()
        super.onDestroy()
    }

    override fun loadModule(module: ModuleList?) {
        this.module = module
        dataSource.value.module = module
        dataSource.value.listener = object : GameListDataSource.GameListListener {
            override fun onDataLoaded(datas: List<GameItem>?) {
                view?.addListGames(datas)
            }
        }
        // The view is reset with an empty list before the first page is requested, so pages
        // arriving through the listener append to a fresh adapter.
        view?.setListGames(this.module, null)

        loadMore()
    }

    override fun loadMore() {
        dataSource.value.loadMore()
    }


}
