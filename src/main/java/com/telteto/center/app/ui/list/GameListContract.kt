package com.telteto.center.app.ui.list

import com.belsanex.base.ui.BasePresenter2
import com.belsanex.base.ui.BaseView
import com.telteto.center.app.model.GameItem
import com.telteto.center.app.model.ModuleList

/** The module list screen: all the games of one module, or the recently played ones (type -1). */
interface GameListContract {

    interface GameListView : BaseView<IGameListPresenter> {
        /** The first page (null when it failed). */
        fun setListGames(module: ModuleList?, listGames: List<GameItem>?)

        /** A further page, appended (null or empty when there is none). */
        fun setMoreListGames(module: ModuleList?, listGames: List<GameItem>?)

        fun onGameApkInstall(pkg: String?)

        fun onReceiveDelete(pkg: String?)
    }

    interface IGameListPresenter : BasePresenter2<GameListView> {
        /** The module id, or -1 for the recently played games. */
        fun setType(type: Int)

        fun setModule(module: ModuleList?, from: String?, category: String?)

        fun start()

        fun loadMore()

        fun canLoadMore(): Boolean
    }
}
