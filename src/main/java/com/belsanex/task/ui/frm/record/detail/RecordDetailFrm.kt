/*
 * Lists coin or withdraw records in an EmptyRecyclerView backed by a RecordStickyAdapter.
 * onViewCreated builds the list, the adapter, the empty view and the load-more scroll listener.
 * onActivityCreated then creates the presenter and requests the first page, so the adapter already
 * exists when the request is made. Each loaded page comes back through addDetail and is appended.
 * Scrolling asks for further pages until the presenter reports none, and onDestroy detaches the
 * presenter.
 */
package com.belsanex.task.ui.frm.record.detail

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.belsanex.analytics.AnalyticsClient
import com.belsanex.analytics.EventReporter
import com.belsanex.base.ui.BaseFragment
import com.belsanex.base.util.RecyclerScrollUtil
import com.belsanex.base.widget.RateUsDialog
import com.belsanex.base.widget.WrapContentLinearLayoutManager
import com.belsanex.task.R
import com.belsanex.task.adapter.record.RecordStickyAdapter
import com.belsanex.task.model.AbsRecord
import com.belsanex.task.widget.EmptyRecyclerView

/**
 * action 1 shows coin records and 2 shows withdraw records; any other value sets no empty image
 * and reports no page event. The action is kept in the arguments, so a fragment the system
 * recreates (with the no-argument constructor) shows the same records.
 */
class RecordDetailFrm(var action: Int = 0) : BaseFragment(), RecordDetailContract.RecordDetailView {
    companion object {
        private const val ARG_ACTION = "action"
    }

    init {
        // Runs for both the default and the explicit constructor, so the action is always in the
        // arguments before onCreate reads it.
        arguments = Bundle().apply { putInt(ARG_ACTION, action) }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Views and the presenter are created after this line, so they use the stored action
        // rather than the constructor's default of 0.
        action = requireArguments().getInt(ARG_ACTION)
    }

    private var mEmptyView: View? = null
    private var mEmptyIv: ImageView? = null
    private var mRecyclerView: EmptyRecyclerView? = null

    private var mAdapter: RecordStickyAdapter? = null
    private var mPresenter: RecordDetailContract.RecordDetailPresenter? = null

    override fun getPresenter(): RecordDetailContract.RecordDetailPresenter? {
        return mPresenter
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The layout must contain recycler_view, empty_view and empty_iv, which initView looks up.
        return inflater.inflate(R.layout.fragment_sign, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initPresenter()
        // Only actions 1 and 2 report a page event.
        when (action) {
            1 -> EventReporter.reportCoinRecordPage()
            2 -> {
                AnalyticsClient.Companion.getInstance()
                AnalyticsClient.track("page_show", "page_name", "withdraw_record")
            }
        }
    }

    private fun initPresenter() {
        // The presenter is built once; each later call reuses it, but still calls loadData and
        // requests another page.
        if (mPresenter == null) {
            mPresenter = RecordDetailPresenterImpl(activity, action, this)
        }
        mPresenter?.loadData()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Detaching lets the presenter drop its activity and release its TaskLogic.
        mRecyclerView?.removeOnScrollListener(mScrollLoadMore)
        mPresenter?.detach()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView(view)
    }

    private fun initView(view: View) {
        mRecyclerView = view.findViewById(R.id.recycler_view)
        mEmptyView = view.findViewById(R.id.empty_view)
        mEmptyIv = view.findViewById(R.id.empty_iv)
        when (action) {
            1 -> mEmptyIv?.setImageResource(R.drawable.cp_task_empty_coin_record)
            2 -> mEmptyIv?.setImageResource(R.drawable.cp_task_empty_money_record)
        }
        mRecyclerView?.setLayoutManager(WrapContentLinearLayoutManager(view.context))
        mAdapter = RecordStickyAdapter(view.context)
        mRecyclerView?.setAdapter(mAdapter)
        mRecyclerView?.setEmptyView(mEmptyView)
        mRecyclerView?.setEmptyNum(1)
        mRecyclerView?.addOnScrollListener(mScrollLoadMore)
    }

    override fun addDetail(list: List<AbsRecord>?) {
        // Appends rather than replaces, because each call carries one further page; a null list is
        // handed to the adapter unchanged.
        mAdapter?.addDataSource(list)
    }

    override fun showRateUsDialog() {
        // When the fragment has no activity, neither the dialog nor the report happens.
        activity?.let { activityNonNull ->
            RateUsDialog(activityNonNull).show()
            EventReporter.reportRateUsShow("1")
        }
    }

    override fun setPresenter(presenter: RecordDetailContract.RecordDetailPresenter?) {
        this.mPresenter = presenter
    }

    /**
     * Handles load-more signals from the list's scroll.
     */
    private val mScrollLoadMore = object : RecyclerScrollUtil() {
        override fun onLoadMore() {
            if (mPresenter != null) {
                // Once no pages remain, the listener removes itself so further scrolling stops
                // calling the presenter; with no presenter nothing happens.
                if (!mPresenter!!.hasMore()) {
                    mRecyclerView?.removeOnScrollListener(this)
                    return
                }
                mPresenter!!.loadData()
            }
        }
    }
}
