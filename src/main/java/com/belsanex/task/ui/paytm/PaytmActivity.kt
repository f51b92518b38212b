/*
 * Collects a Paytm number typed twice, validates it on every edit, and on save asks for
 * confirmation in a PaytmDialog before handing the number to a PaytmPresenter. afterTextChanged
 * gates the save button with three checks in a fixed order: empty, length, match. The same checks
 * run again before the dialog is shown and again when it is confirmed. The presenter reports back
 * through bindSuccess, which closes the screen, or bindError, which clears both fields.
 */
package com.belsanex.task.ui.paytm

import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.belsanex.analytics.AnalyticsClient
import com.belsanex.task.R
import com.belsanex.base.util.Logger.LogTag
import com.belsanex.base.util.ToastUtil
import com.belsanex.login.base.BaseSaveInfoActivity
import com.belsanex.storage.LocalStorage

class PaytmActivity : BaseSaveInfoActivity(), TextWatcher, View.OnClickListener,
    PaytmDialog.PaytmDialogListener, PaytmContract.PaytmView {

    companion object {
        private val TAG = LogTag("PaytmActivity")
    }

    private lateinit var mBackBtn: ImageView
    private lateinit var mErrorTv: TextView
    private lateinit var mSaveBtn: Button
    private lateinit var mNumberEt1: EditText
    private lateinit var mNumberEt2: EditText
    private lateinit var mDesTv: TextView
    private var mPresenter: PaytmContract.PaytmActions? = null
    private var mDialog: PaytmDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        setUiStatusBar()
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_paytm)
        // initView must run before initListener because the listeners are attached to lateinit
        // fields; reversing the order would throw on the first uninitialized access.
        initView()
        initListener()
        initPresenter()
        AnalyticsClient.getInstance().track("page_show", "page_name", "paytm")
    }

    private fun initPresenter() {
        // The presenter is created only once here; setPresenter can still replace it later.
        if (mPresenter == null) {
            mPresenter = PaytmPresenter(this, this)
        }
    }

    private fun initView() {
        val root = findViewById<View>(R.id.common_top_rv)
        val tvTitle = findViewById<TextView>(R.id.top_title_text)
        mBackBtn = findViewById<ImageView>(R.id.top_title_back)
        mNumberEt1 = findViewById<EditText>(R.id.number_et)
        mNumberEt2 = findViewById<EditText>(R.id.number_et2)
        mSaveBtn = findViewById<View>(R.id.save_btn) as Button
        mErrorTv = findViewById<TextView>(R.id.error_tv)
        mDesTv = findViewById<TextView>(R.id.paytm_des_tv)
        tvTitle.setText(R.string.paytm_title)
        processStatusBarHeight(root)

        // The stored description replaces the layout's text only when it is non-empty, so a null
        // or blank value keeps the default text.
        val text = LocalStorage.Companion.Holder.instance.getPaytmDescription()
        if (!TextUtils.isEmpty(text)) {
            mDesTv.text = text
        }
    }

    private fun initListener() {
        mBackBtn.setOnClickListener(this)
        mSaveBtn.setOnClickListener(this)
        mNumberEt1.addTextChangedListener(this)
        mNumberEt2.addTextChangedListener(this)
    }

    /**
     * Clearing the dialog listener stops a late confirm from calling onConfirm on this destroyed
     * activity, and destroying the presenter drops its activity reference.
     */
    override fun onDestroy() {
        super.onDestroy()
        mNumberEt1.removeTextChangedListener(this)
        mNumberEt2.removeTextChangedListener(this)
        if (mDialog != null) {
            mDialog!!.listener = null
        }
        if (mPresenter != null) {
            mPresenter!!.destroy()
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.top_title_back -> onBackPressed()
            R.id.save_btn -> processSave()
        }
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        // nothing
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        // nothing
    }

    /**
     * The checks run in order and the first failure wins. If either field is empty, no error is
     * shown and save is disabled. With "12345" and "1234567890", checkLength is true and the
     * 10-number error appears. Two different 10-character values show the no-same error. Two equal
     * 10-character values clear the error and enable save.
     */
    override fun afterTextChanged(s: Editable?) {
        if (checkNull()) {
            mErrorTv.text = null
            mSaveBtn.isEnabled = false
            return
        }
        if (checkLength()) {
            mErrorTv.setText(R.string.paytm_10number)
            mSaveBtn.isEnabled = false
            return
        }
        if (numbersDiffer()) {
            mErrorTv.setText(R.string.paytm_no_same)
            mSaveBtn.isEnabled = false
            return
        }
        mErrorTv.text = null
        mSaveBtn.isEnabled = true
    }

    private fun checkNull(): Boolean {
        return TextUtils.isEmpty(mNumberEt1.text)
            || TextUtils.isEmpty(mNumberEt2.text)
    }

    // Both numbers must be exactly 10 digits long
    private fun checkLength(): Boolean {
        // Returns true in the invalid case. It counts characters, so the result depends only on
        // length, not on content.
        return (mNumberEt1.length() != 10 || mNumberEt2.length()
            != 10)
    }

    /** Returns true when the two numbers differ. */
    private fun numbersDiffer(): Boolean {
        return !TextUtils.equals(mNumberEt1.text, mNumberEt2.text)
    }

    /**
     * The dialog is detached before it is dismissed so the confirm cannot fire twice. The fields
     * are validated once more, and only the first field's text is sent, which equals the second
     * once the checks pass.
     */
    override fun onConfirm() {
        if (mDialog != null) {
            mDialog!!.listener = null
            mDialog!!.dismiss()
        }
        if (!checkNull() && !checkLength() && !numbersDiffer()) {
            mPresenter?.submitNumber(mNumberEt1.text.toString())
        } else {
            ToastUtil.show(this, R.string.info_error_tips)
        }
    }

    private fun processSave() {
        if (!checkNull() && !checkLength() && !numbersDiffer()) {
            // A new dialog is built on every save. The number is written into numberTv only if
            // that view already exists on the fresh dialog.
            mDialog = PaytmDialog(this)
            mDialog!!.listener = this
            if (mDialog != null) {
                val number: String = mNumberEt1.text.toString()
                if (mDialog!!.numberTv != null) {
                    mDialog!!.numberTv!!.text = number
                }
            }
            if (mDialog != null) {
                mDialog!!.show()
            }
        } else {
            ToastUtil.show(this, R.string.info_error_tips)
        }
    }

    override fun bindSuccess() {
        ToastUtil.show(this, R.string.submit_success)
        finish()
    }

    override fun bindError(resId: Int) {
        ToastUtil.show(this, resId)
        // Clearing the fields triggers afterTextChanged, which clears the error text and disables
        // save until both numbers are entered again.
        mNumberEt1.text.clear()
        mNumberEt2.text.clear()
    }

    override fun getPresenter(): PaytmContract.PaytmActions? {
        return mPresenter
    }

    override fun setPresenter(mPresenter: PaytmContract.PaytmActions?) {
        this.mPresenter = mPresenter
    }
}
