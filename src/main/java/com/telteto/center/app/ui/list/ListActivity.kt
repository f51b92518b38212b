/*
 * Lists one module's games in a RecyclerView, driven by a GameListPresenter. onCreate reads the
 * extras that launch wrote, then gives the presenter the module id, the parcelled ModuleList, from
 * and pageId, and only then calls start. The presenter answers through setListGames, which
 * replaces the adapter with a new one, and setMoreListGames, which appends to the current one.
 * Scrolling to the end asks for another page only when canLoadMore allows it, and onDestroy
 * destroys both presenter and adapter.
 */
package com.telteto.center.app.ui.list

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.belsanex.base.ui.BaseActivity
import com.belsanex.base.util.RecyclerScrollUtil
import com.belsanex.base.widget.WrapContentLinearLayoutManager
import com.telteto.center.app.R
import com.telteto.center.app.adapter.list.ListGamesAdapter
import com.telteto.center.app.model.GameItem
import com.telteto.center.app.model.ModuleList

/**
 * The module list screen ("more" of a lobby row): all the games of one module, 10 a page, more as
 * the list is scrolled to its end; id -1 lists the recently played games.
 */
class ListActivity : BaseActivity(), GameListContract.GameListView {

    private var presenter: GameListContract.IGameListPresenter? = null
    private var adapter: ListGamesAdapter? = null
    private lateinit var list: RecyclerView
    private var from: String? = null
    private var pageId: String? = null

    private val scrollForMore = object : RecyclerScrollUtil() {
        override fun onLoadMore() {
            // Scroll events that come before setPresenter has run are ignored.
            val p = presenter ?: return
            if (p.canLoadMore()) p.loadMore()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_list)
        from = intent.getStringExtra(EXTRA_FROM)
        pageId = intent.getStringExtra(EXTRA_PAGE_ID)
        findViewById<TextView>(R.id.list_title).text = intent.getStringExtra(EXTRA_TITLE)
        findViewById<View>(R.id.list_back).setOnClickListener { finish() }
        list = findViewById(R.id.list_recycler)
        list.layoutManager = WrapContentLinearLayoutManager(this)
        list.addOnScrollListener(scrollForMore)

        // The new instance is not kept here: presenter is only assigned in setPresenter, so the
        // three calls below do nothing unless the constructor calls setPresenter with itself.
        GameListPresenter(this)
        // With no id extra this falls back to -1, the recently played list.
        presenter?.setType(intent.getIntExtra(EXTRA_ID, -1))
        presenter?.setModule(intent.getParcelableExtra(EXTRA_MODULE), from, pageId)
        presenter?.start()
    }

    override fun setPresenter(presenter: GameListContract.IGameListPresenter?) {
        this.presenter = presenter
    }

    override fun setListGames(module: ModuleList?, listGames: List<GameItem>?) {
        // The old adapter is destroyed before a fresh first page replaces it; the new adapter gets
        // a mutable copy of the list so later pages can be added to it.
        adapter?.destroy()
        adapter = ListGamesAdapter(this, module, listGames?.toMutableList(), from, pageId)
        list.adapter = adapter
    }

    override fun setMoreListGames(module: ModuleList?, listGames: List<GameItem>?) {
        // If no first page has arrived yet, adapter is null and this page is dropped.
        adapter?.addData(listGames)
    }

    override fun onGameApkInstall(pkg: String?) {
        adapter?.setGameApkInstall(pkg)
    }

    override fun onReceiveDelete(pkg: String?) {
        adapter?.onReceiveDelete(pkg)
    }

    override fun onDestroy() {
        // The presenter is destroyed first, then the adapter.
        presenter?.destroy()
        adapter?.destroy()
        super.onDestroy()
    }

    companion object {
        private const val EXTRA_ID = "id"
        private const val EXTRA_TITLE = "title"
        private const val EXTRA_MODULE = "module"
        private const val EXTRA_FROM = "from"
        private const val EXTRA_PAGE_ID = "page_id"

        @JvmStatic
        fun launch(context: Context?, id: Int, title: String?, module: ModuleList?, from: String?, pageId: String?) {
            // A null context launches nothing.
            if (context == null) return
            val intent = Intent(context, ListActivity::class.java)
                .putExtra(EXTRA_ID, id)
                .putExtra(EXTRA_TITLE, title)
                .putExtra(EXTRA_MODULE, module)
                .putExtra(EXTRA_FROM, from)
                .putExtra(EXTRA_PAGE_ID, pageId)
            // Starting an activity from a context that is not an Activity needs
            // FLAG_ACTIVITY_NEW_TASK, or startActivity throws.
            if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }
}
