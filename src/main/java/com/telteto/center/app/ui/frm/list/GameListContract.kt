/*
 * Pairs a module's game-list tab with its presenter: the presenter takes a module and paging
 * requests, and the view either resets its list or appends games.
 */
package com.telteto.center.app.ui.frm.list

import com.belsanex.base.ui.BasePresenter2
import com.belsanex.base.ui.BaseView
import com.telteto.center.app.model.GameItem
import com.telteto.center.app.model.ModuleList

interface GameListContract {

    interface View : BaseView<Presenter> {

        fun addListGames(listGames: List<GameItem>?)

        fun setListGames(module: ModuleList?, listGames: List<GameItem>?)
    }


    interface Presenter : BasePresenter2<View> {
        fun loadModule(module: ModuleList?)

        fun loadMore()

    }

}
