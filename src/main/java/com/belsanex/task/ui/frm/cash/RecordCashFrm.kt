/*
 * Fragment that shows the cash balance, a paged list of cash records and a withdraw button.
 * initView sets up the list, adapter, empty view and load-more listener once the view exists.
 * onActivityCreated builds a RecordCashPresenter and asks for the first page. Results come back
 * through setCashAmount and addDetail. The scroll listener keeps requesting pages until hasMore()
 * is false, and onDestroy detaches the presenter.
 */
package com.belsanex.task.ui.frm.cash

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.belsanex.analytics.AnalyticsClient
import com.belsanex.base.ui.BaseFragment
import com.belsanex.base.util.RecyclerScrollUtil
import com.belsanex.base.widget.WrapContentLinearLayoutManager
import com.belsanex.task.R
import com.belsanex.task.adapter.record.RecordStickyAdapter
import com.belsanex.task.model.AbsRecord
import com.belsanex.task.ui.withdraw.WithdrawActivity
import com.belsanex.task.widget.EmptyRecyclerView

class RecordCashFrm : BaseFragment(), View.OnClickListener, CashRecordContract.View {

    private var mPresenter: CashRecordContract.Presenter? = null
    private var mAdapter: RecordStickyAdapter? = null

    /**
     * Requests the next page on scroll; once no more pages remain it unregisters itself from the
     * list, so later scrolls trigger nothing.
     */
    private val mScrollLoadMore = object : RecyclerScrollUtil() {

        override fun onLoadMore() {
            // With no presenter set yet there is nothing to page, so the callback just returns.
            val presenter = mPresenter ?: return
            if (!presenter.hasMore()) {
                val recordView = this@RecordCashFrm.view!!.findViewById<EmptyRecyclerView>(R.id.user_record_list)
                if (recordView != null) {
                    recordView.removeOnScrollListener(this)
                }
                return
            }
            presenter.loadMore()
        }
    }

    override fun getPresenter(): CashRecordContract.Presenter? {
        return mPresenter
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The constructed object is not kept here; mPresenter is filled only through setPresenter,
        // and if that has not happened the loadMore below is skipped.
        RecordCashPresenter(this)
        mPresenter?.loadMore()

        // Reports a page_show event tagged with the cash_record page name each time the activity
        // is created.
        AnalyticsClient.Reporter.init()
        AnalyticsClient.track("page_show",
            "page_name",
            "cash_record")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_record_cash, container, false)
    }

    override fun setPresenter(presenter: CashRecordContract.Presenter?) {
        mPresenter = presenter
    }

    /**
     * Only the withdraw button is handled; it opens WithdrawActivity.
     */
    override fun onClick(v: View?) {

        val id= v?.id

        val withdraw = view!!.findViewById<AppCompatImageView>(R.id.user_record_cash_withdraw)
        if (id == withdraw?.id) {
            WithdrawActivity.start(activity)
        }

    }

    /**
     * Hands each page the presenter delivers straight to the adapter, null lists included.
     */
    override fun addDetail(resultList: List<AbsRecord>?) {
        mAdapter?.addDataSource(resultList)
    }

    private fun initView() {

        val withdraw = view!!.findViewById<AppCompatImageView>(R.id.user_record_cash_withdraw)

        withdraw?.setOnClickListener(this)

        view!!.findViewById<ImageView>(R.id.user_record_cash_header_bg)?.setImageResource(R.drawable.img_record_bg_cash)

        val recordView = view!!.findViewById<EmptyRecyclerView>(R.id.user_record_list)

        recordView?.layoutManager=WrapContentLinearLayoutManager(activity)

        mAdapter = RecordStickyAdapter(activity)

        recordView?.adapter=mAdapter

        recordView?.setEmptyView(view!!.findViewById<RelativeLayout>(R.id.empty_view))
        recordView?.setEmptyNum(1)
        // Added after the adapter and layout manager are set, so load-more callbacks act on a
        // fully configured list.
        recordView?.addOnScrollListener(mScrollLoadMore)
    }

    override fun setCashAmount(cash: String?) {
        val textView = view!!.findViewById<AppCompatTextView>(R.id.user_record_cash_amount)
        textView?.text=cash
    }

    /**
     * Detaching first resets the paging state and unregisters the TaskManager listener, so no
     * callbacks reach this fragment after teardown.
     */
    override fun onDestroy() {
        mPresenter?.detach()
        super.onDestroy()
    }

}
