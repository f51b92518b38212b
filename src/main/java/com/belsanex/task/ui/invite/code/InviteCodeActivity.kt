/*
 * Lets the user type an invite code to bind, or skip, and hands both actions to an
 * InviteCodePresenter. The presenter reports back through the View methods, which show an error
 * tip, a success toast or close the screen. After each text change, a local check decides whether
 * the confirm button is enabled. initPresenter runs before initListener, so clicks find a
 * presenter, and the presenter is destroyed in onDestroy.
 */
package com.belsanex.task.ui.invite.code

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.TextView
import com.belsanex.analytics.AnalyticsClient
import com.belsanex.base.util.ClickGuard
import com.belsanex.base.util.ToastUtil
import com.belsanex.login.base.BaseSaveInfoActivity
import com.belsanex.task.R
import com.belsanex.task.TaskManager
import com.belsanex.task.widget.InviteCodeEt

class InviteCodeActivity : BaseSaveInfoActivity(), TextWatcher,
    View.OnClickListener, InviteCodeContract.View {

    private var mTitleIv: TextView? = null
    private var mBackView: View? = null
    private var mTitleLayout: View? = null

    /**
     * It is created once in initPresenter, can be replaced through setPresenter, and is released
     * in onDestroy.
     */
    private var mPresenter: InviteCodeContract.Presenter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setUiStatusBar()
        setContentView(R.layout.activity_invite_code)
        initPresenter()
        initView()
        initListener()

        AnalyticsClient.getInstance()
        AnalyticsClient.track("page_show", "page_name", "input_invite_code")
    }

    private fun initView() {
        mTitleIv = findViewById(R.id.tv_title)
        mBackView = findViewById(R.id.iv_back)
        mTitleLayout = findViewById(R.id.rl_title)
        mTitleIv?.setText(R.string.input_invite_code)
        processStatusBarHeight(mTitleLayout)
    }

    private fun initListener() {
        findViewById<TextView>(R.id.tv_confirm).setOnClickListener(this)
        findViewById<TextView>(R.id.btn_skip_invite).setOnClickListener(this)
        // Every edit triggers afterTextChanged, which re-runs the local validation.
        findViewById<InviteCodeEt>(R.id.et_invite_code)?.setTextChangedListener(this)
        mBackView?.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        if (ClickGuard.isFastClick()) {
            return
        }
        when (v?.id) {
            R.id.tv_confirm -> {
                // The raw text is passed unchecked, so it may be null if the field is missing, and
                // binding is left to the presenter.
                mPresenter?.bindCode(
                    findViewById<InviteCodeEt>(R.id.et_invite_code)?.getTextStr())
            }
            R.id.btn_skip_invite -> mPresenter?.skip()
            R.id.iv_back -> onBackPressed()
        }
    }

    private fun initPresenter() {
        if (mPresenter == null) {
            // The null check keeps any presenter already set instead of making a second one.
            mPresenter = InviteCodePresenter(this, this)
        }
    }

    override fun setBindErrorTip(tip: String?) {
        // A null or empty tip falls back to the try_later text inside the same error template.
        if (!tip.isNullOrEmpty()) {
            findViewById<TextView>(R.id.tv_input_error_tip)?.text = getString(R.string.invite_code_error_tip, tip)
        }else{
            findViewById<TextView>(R.id.tv_input_error_tip)?.text = getString(R.string.invite_code_error_tip,
                getString(R.string.try_later))
        }
    }

    override fun showBindSuccess() {
        ToastUtil.show(this, R.string.bind_success)
        finish()
    }

    override fun showToastError(resId: Int) {
        ToastUtil.show(this, resId)
    }

    override fun finishActivity() {
        finish()
    }

    override fun getPresenter(): InviteCodeContract.Presenter? {
        return mPresenter
    }

    override fun setPresenter(presenter: InviteCodeContract.Presenter) {
        mPresenter = presenter
    }

    /**
     * 验证邀请码
     */
    private fun checkCodeValid(): Boolean {
        val code = findViewById<InviteCodeEt>(R.id.et_invite_code)?.getTextStr()
        if (code.isNullOrEmpty()) {
            return false
        }
        // Short codes only disable confirm and show no tip, for example "AB123" with 5 characters
        // returns false.
        if (code.length < 6) {
            return false
        }
        val ownCode = TaskManager.earnMoneyState.userTaskInfo()?.code
        // Without the user's own code the self-binding check cannot run, so confirm stays disabled
        // and a retry tip is shown.
        if (ownCode.isNullOrEmpty()) {
            setBindErrorTip(getString(R.string.try_later))
            return false
        }
        // Typing your own code is rejected with a tip, for example own code "X7K2P9" typed as
        // "X7K2P9".
        if (ownCode == code) {
            setBindErrorTip(getString(R.string.bind_code_myself_invalid))
            return false
        }
        // A code that passes clears any earlier tip.
        findViewById<TextView>(R.id.tv_input_error_tip)?.text = ""
        return true
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

    }

    override fun afterTextChanged(s: Editable?) {
        findViewById<TextView>(R.id.tv_confirm)?.setEnabled(checkCodeValid())
    }

    override fun onDestroy() {
        super.onDestroy()
        // The presenter is released after the activity's own teardown.
        mPresenter?.destroy()
    }

    companion object {
        fun start(context: Context?) {

            val intent = Intent(context, InviteCodeActivity::class.java)

            context?.startActivity(intent)
        }
    }

}
