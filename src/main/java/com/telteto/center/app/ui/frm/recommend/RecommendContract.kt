/*
 * Declares the two-sided contract for the recommend screen. The presenter pushes visibility
 * changes and data into the view, and the view forwards loading, paging, refresh and click events
 * to the presenter.
 */
package com.telteto.center.app.ui.frm.recommend

import com.belsanex.base.ui.BasePresenter2
import com.belsanex.base.ui.BaseView
import com.belsanex.login.model.GameCenterUser
import com.telteto.center.app.model.GameItem
import com.telteto.center.app.model.ModuleList

interface RecommendContract {
    interface RecommendView : BaseView<RecommendPresenter> {
        fun hideRecyclerView()

        fun hideBigDisplay()

        fun setImg(imgUrl: String?)

        fun showRvTop()

        fun hideRvTop()

        fun showTapRefreshLv()

        fun hideTapRefreshLv()

        /**
         * Delivers the top modules, the all-games classification and a count in one call. In the
         * fragment this builds the list adapter, so later game batches arrive through
         * addAllGameList.
         */
        fun setAllInfo(topList: List<ModuleList>?, allGamesClassify: ModuleList?, count: Int)

        fun setRecentlyList(recentlyList: List<GameItem>?)

        fun addAllGameList(allGameList: List<GameItem>?)

        fun onGameApkInstall(pkg:String?)

        fun onReceiveDelete(sourceId: String?)

        fun setGameCenterUser(user: GameCenterUser?)
    }

    interface RecommendPresenter : BasePresenter2<RecommendView> {
        fun loadData()

        fun onFantasyClick()

        fun onRefreshClick()

        fun loadMore()

        /**
         * The fragment checks this before calling loadMore, and stops listening for load-more
         * scrolls once it returns false.
         */
        fun hasMore():Boolean

        fun onLoginClick()
    }
}
