/*
 * Fragment that shows the user's coin balance and a paged list of coin records. Views are found
 * through extension properties that look them up on every access. onViewCreated wires up the list,
 * adapter, empty view and scroll paging, and onActivityCreated builds a CoinPresenter. Both
 * becoming visible and scrolling call the presenter's loadMore. Records arrive through addDetail
 * and are appended to the adapter, and onDestroy detaches the presenter.
 */
package com.belsanex.task.ui.frm.coin

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.belsanex.base.service.PanCardReviewDialog
import com.belsanex.base.ui.BaseFragment
import com.belsanex.base.util.RecyclerScrollUtil
import com.belsanex.base.widget.WrapContentLinearLayoutManager
import com.belsanex.task.R
import com.belsanex.task.adapter.record.RecordStickyAdapter
import com.belsanex.task.model.AbsRecord
import com.ixnobex.feature.base.publish.ISPService
import android.widget.ImageView
import android.widget.TextView
import com.belsanex.task.widget.EmptyRecyclerView
// The views of enter_frm_record looked up in the fragment's view (as kotlinx.android.synthetic did)
private val RecordCoinFrm.txtInviteAndEarn get() = view?.findViewById<TextView>(R.id.txtInviteAndEarn)
/**
 * Each of these runs findViewById again on every read and yields null until the fragment's view
 * exists.
 */
private val RecordCoinFrm.tvCoinAmount get() = view?.findViewById<TextView>(R.id.tvCoinAmount)
private val RecordCoinFrm.ivHelp get() = view?.findViewById<ImageView>(R.id.ivHelp)
private val RecordCoinFrm.recyclerview get() = view?.findViewById<EmptyRecyclerView>(R.id.recyclerview)
private val RecordCoinFrm.rlyEmpty get() = view?.findViewById<View>(R.id.rlyEmpty)

class RecordCoinFrm : BaseFragment(), View.OnClickListener, CoinContract.View {

    // Filled only through setPresenter. Every use of it is null-safe, so events that come before
    // it is set are dropped.
    private var mPresenter: CoinContract.Presenter? = null
    private var mAdapter: RecordStickyAdapter? = null
    override fun getPresenter(): CoinContract.Presenter? {
        return mPresenter
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The new presenter is not kept here, so mPresenter holds only what setPresenter receives.
        CoinPresenter(activity, this)
    }

    // This can be called before the view or presenter exist, and then nothing loads. Each later
    // switch to visible requests another page.
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) {
           mPresenter?.loadMore()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.enter_frm_record, container, false)
    }

    override fun setPresenter(mPresenter: CoinContract.Presenter?) {
        this.mPresenter = mPresenter
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            // Only the invite button is handled, and other clicks fall through without effect.
            txtInviteAndEarn?.id -> {
                ISPService.getService(PanCardReviewDialog::class.java).show(activity)
            }
        }
    }

    override fun setCoinAmount(coin: String?) {
        tvCoinAmount?.text = coin
    }

    override fun addDetail(resultList: List<AbsRecord>?) {
        mAdapter?.addDataSource(resultList)
    }

    override fun onDestroy() {
        // Detaching unregisters the TaskManager listener so that score updates stop reaching this
        // fragment.
        mPresenter?.detach()
        super.onDestroy()
    }

    private fun initView() {
        txtInviteAndEarn?.setOnClickListener(this)

        ivHelp?.setImageResource(R.drawable.ic_task_wechat)

        recyclerview?.layoutManager = WrapContentLinearLayoutManager(activity)

        // The adapter must exist before the first addDetail call, otherwise that list of records
        // is silently dropped.
        mAdapter = RecordStickyAdapter(activity)
        recyclerview?.adapter = mAdapter

        recyclerview?.setEmptyView(rlyEmpty)
        recyclerview?.setEmptyNum(1)
        recyclerview?.addOnScrollListener(mScrollLoadMore)
    }

    // Although it is written below initView, this is a property initialised when the fragment is
    // constructed, so it already exists when onViewCreated adds it.
    private val mScrollLoadMore: RecyclerScrollUtil = object : RecyclerScrollUtil() {
        override fun onLoadMore() {
            mPresenter?.let {
                // Once no pages remain, the listener removes itself and further scrolling triggers
                // no loads. Becoming visible can still call loadMore.
                if (!it.hasMore()){
                    recyclerview?.removeOnScrollListener(this)
                } else {
                    it.loadMore()
                }
            }
        }
    }
}
