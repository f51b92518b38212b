/*
 * Shows a mandatory update screen. onCreate binds the views, wires the button to the presenter's
 * download and asks the presenter to check for an update, and the result arrives through
 * setAppUpdateInfo. The presenter is held in mPresenter, which is filled only through
 * setPresenter, and it is destroyed along with the activity. hideBtn, showBtn and changeBtnBg
 * switch between the action button and the progress row, and the progress bar and status text are
 * exposed for other code to drive.
 */
package com.telteto.center.app.ui.update

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.belsanex.login.base.BaseSaveInfoActivity
import com.telteto.center.app.R
import com.telteto.center.app.ui.update.UpdateContract.UpdatePresenter
import com.telteto.center.app.ui.update.UpdateContract.UpdateView

class ForceUpdateActivity : BaseSaveInfoActivity(), UpdateView {

    /**
     * Null until setPresenter is called. Every use goes through ?., so calls made before then do
     * nothing.
     */
    private var mPresenter: UpdatePresenter? = null
    private lateinit var mAppUpdateBtn: TextView
    private lateinit var mAppUpdateProgress: ProgressBar
    private lateinit var mAppUpdateContentTx: TextView
    private lateinit var mAppUpdateVerTx: TextView
    private lateinit var mAppUpdateTitleTx: TextView
    private lateinit var mDownloadStateTx: TextView
    private lateinit var mAppUpdateDownLl: LinearLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(2131492896)

        // Order matters: the views must be bound before initListener touches mAppUpdateBtn and
        // before any update info is written into the text views.
        initView()
        initListener()
        loadData()
    }

    override fun setPresenter(presenter: UpdatePresenter?) {
        mPresenter = presenter
    }

    override fun getPresenter(): UpdatePresenter? {
        return mPresenter
    }

    private fun initView() {
        mAppUpdateVerTx = findViewById(R.id.force_act_ver)
        mAppUpdateTitleTx = findViewById(R.id.act_update_title)
        mAppUpdateContentTx = findViewById(R.id.act_update_desc)
        mAppUpdateBtn = findViewById(R.id.act_update_btn)
        mAppUpdateProgress = findViewById(R.id.act_update_down_progress_bar)
        mDownloadStateTx = findViewById(R.id.act_update_progress_text)
        mAppUpdateDownLl = findViewById(R.id.act_update_progress_ll)
    }

    private fun initListener() {
        mAppUpdateBtn.setOnClickListener { mPresenter?.startDownload() }
    }

    private fun loadData() {
        // The new presenter is not assigned here. mPresenter is set only through setPresenter, so
        // checkUpdate runs only if building the presenter leads to that call.
        if (mPresenter == null) {
            UpdatePresenterImpl(this, this)
        }
        mPresenter?.checkUpdate()
    }

    override fun onDestroy() {
        // The presenter releases its resources first, before the activity itself is torn down.
        mPresenter?.destroy()
        super.onDestroy()
    }

    /**
     * Swaps the button for the download progress row. showBtn does the reverse and also sets the
     * button label.
     */
    fun hideBtn() {
        mAppUpdateBtn.visibility = View.GONE
        mAppUpdateDownLl.visibility = View.VISIBLE
    }

    fun showBtn(text: String?) {
        mAppUpdateBtn.visibility = View.VISIBLE
        mAppUpdateDownLl.visibility = View.GONE
        mAppUpdateBtn.text = text
    }

    /**
     * Picks one of two background drawables to show whether the button looks clickable. The click
     * listener stays attached in both cases.
     */
    fun changeBtnBg(canClick: Boolean) {
        if (canClick) {
            mAppUpdateBtn.setBackgroundResource(2131230881)
        } else {
            mAppUpdateBtn.setBackgroundResource(2131230862)
        }
    }

    val downloadProgressBar: ProgressBar
        get() = mAppUpdateProgress

    val downloadTv: TextView
        get() = mDownloadStateTx

    override fun setAppUpdateInfo(title: String?, content: String?, ver: String?) {
        mAppUpdateTitleTx.text = title
        mAppUpdateContentTx.text = content
        mAppUpdateVerTx.text = ver
    }

    override fun onBackPressed() {
        // Back presses are ignored on this screen.
    }
}
