/*
 * Shows one module's games in a RecyclerView tab. onActivityCreated builds a presenter and passes
 * it the module from the fragment arguments. The presenter then resets the list through
 * setListGames and appends later pages through addListGames. More pages are asked for when
 * scrolling nears the end and whenever the tab becomes visible. clear destroys the adapter and is
 * called from onDestroy and from the owning game-center presenter.
 */
package com.telteto.center.app.ui.frm.list

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.belsanex.base.ui.BaseFragment
import com.belsanex.base.util.RecyclerScrollUtil
import com.belsanex.base.widget.WrapContentLinearLayoutManager
import com.belsanex.network.constant.NetworkConstants as NetConstant
import com.telteto.center.app.R
import com.telteto.center.app.adapter.list.ListGamesAdapter
import com.telteto.center.app.model.GameItem
import com.telteto.center.app.model.ModuleList

class GameListFrm : BaseFragment(), GameListContract.View {

    /**
     * Assigned in onViewCreated; setListGames runs only after that, since it is reached from
     * onActivityCreated.
     */
    private lateinit var mRecyclerList: RecyclerView
    private val mScrollForMore = object : RecyclerScrollUtil() {
        override fun onLoadMore() {
            mPresenter?.loadMore()
        }
    }
    private val mScrollListener = GameListScrollListener()

    private var mPresenter: GameListContract.Presenter? = null
    private var mAdapter: ListGamesAdapter? = null

    override fun setPresenter(presenter: GameListContract.Presenter?) {
        mPresenter = presenter
    }

    /**
     * Each time the tab becomes visible another page is requested; before onActivityCreated the
     * presenter is null and the call is skipped.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) {
            mPresenter?.loadMore()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mRecyclerList = view.findViewById(R.id.frm_game_list_recycler)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // the presenter hands itself to this view through setPresenter
        GameListPresenter(this)
        // KEY matches the argument key written by GameCenterPresenter.
        mPresenter?.loadModule(arguments?.getParcelable(KEY))
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.frm_load_list, container, false)
    }

    companion object {
        private const val KEY = "module_list"
    }

    override fun setListGames(module: ModuleList?, listGames: List<GameItem>?) {
        // The old adapter is destroyed before being replaced, so a reload of the module does not
        // leave it alive.
        mAdapter?.destroy()
        mAdapter = ListGamesAdapter(activity, module, listGames, "main_all", NetConstant.PAGE_ID)
        mRecyclerList.visibility = View.VISIBLE
        val layoutManager = WrapContentLinearLayoutManager(activity)
        mRecyclerList.layoutManager = layoutManager
        mRecyclerList.adapter = mAdapter
        // Clearing first keeps listeners from stacking when setListGames runs more than once.
        mRecyclerList.clearOnScrollListeners()
        mRecyclerList.addOnScrollListener(mScrollForMore)
        mRecyclerList.addOnScrollListener(mScrollListener)
    }

    override fun addListGames(listGames: List<GameItem>?) {
        // Does nothing before setListGames or after clear, because the adapter is null then.
        mAdapter?.addData(listGames)

    }

    override fun getPresenter(): GameListContract.Presenter? {
        return mPresenter
    }

    fun clear() {
        mAdapter?.destroy()
        mAdapter = null
    }

    override fun onDestroy() {
        clear()
        super.onDestroy()
    }

}
