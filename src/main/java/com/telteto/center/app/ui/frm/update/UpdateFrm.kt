/*
 * Shows an app update prompt in a fragment: it inflates the layout, binds the title, version,
 * description and two button views, and forwards their clicks. Once the activity exists, it
 * attaches or builds an update presenter, passes it the origin string from the arguments and
 * starts loading; the presenter reports back through setUpdateAppInfo. The update button asks the
 * presenter to confirm and then leaves the screen, cancel only leaves, and onDestroy releases the
 * presenter.
 */
package com.telteto.center.app.ui.frm.update

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.belsanex.base.ui.BaseFragment
import com.belsanex.base.ui.BasePresenter2
import com.telteto.center.app.R

class UpdateFrm : BaseFragment(), View.OnClickListener, UpdateContract.UpdateView {


    private lateinit var mUpdateCancelTv: TextView
    private lateinit var mUpdateBtnTv: TextView
    private lateinit var mUpdateContent: TextView
    private lateinit var mUpdateVerTv: TextView
    private lateinit var mUpdateTitle: TextView

    private var mPresenter: UpdateContract.UpdatePresenter? = null

    /**
     * Returns the same field as getCurrentPresenter, typed as the base presenter.
     */
    override fun getPresenter(): BasePresenter2<UpdateContract.UpdateView>?{
        return getCurrentPresenter()
    }

    fun getCurrentPresenter(): UpdateContract.UpdatePresenter? {
        return mPresenter
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
            inflater.inflate(R.layout.frm_me_update, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView(view)
        initListener()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // A new UpdatePresenterImpl is built with this view only when mPresenter is null; the
        // calls below reach a presenter only once mPresenter has been set through setPresenter.
        mPresenter?.attachView(this) ?: UpdatePresenterImpl(activity, this)


        // A missing key gives an empty string, and missing arguments give null.
        mPresenter?.setFrom(arguments?.getString(FROM_KEY,""))
        mPresenter?.load()
    }

    override fun setPresenter(presenter: UpdateContract.UpdatePresenter?) {
        mPresenter = presenter
    }

    override fun onDestroy() {
        mPresenter?.destroy()
        super.onDestroy()
    }

    private fun initView(view: View) {
        mUpdateTitle = view.findViewById(R.id.frm_update_title)
        mUpdateContent = view.findViewById(R.id.frm_update_desc)
        mUpdateVerTv = view.findViewById(R.id.frm_update_ver)
        mUpdateBtnTv = view.findViewById(R.id.frm_update_btn)
        mUpdateCancelTv = view.findViewById(R.id.frm_cancel_btn)
    }

    private fun initListener() {
        mUpdateBtnTv.setOnClickListener(this)
        mUpdateCancelTv.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        // A null view returns early, and unknown ids are ignored.
        when (v?.id ?: return) {
            R.id.frm_update_btn -> afterPermissionGrantedCb()
            R.id.frm_cancel_btn -> activity?.onBackPressed()
            else -> return
        }
    }



    fun setBtnText(string: String) {
        mUpdateBtnTv.text = string
    }

    override fun setUpdateAppInfo(title: String?, ver: String?, des: String?) {
        mUpdateTitle.text = title
        mUpdateVerTv.text = ver
        mUpdateContent.text = des

    }

    /**
     * Leaves the screen right after confirm, whatever confirm does.
     */
    private fun afterPermissionGrantedCb() {
        mPresenter?.confirm()
        activity?.onBackPressed()
    }


    companion object {

        private const val FROM_KEY = "from"

        const val FROM_ME = "ME"
        const val FROM_CENTER = "CENTER"

        /**
         * Stores the origin under the private key that onActivityCreated reads back.
         */
        @JvmStatic
        fun getUpdateFrm(from: String): UpdateFrm {
            return UpdateFrm().apply {
                arguments = Bundle().apply {
                    putString(FROM_KEY, from)
                }
            }
        }
    }
}
