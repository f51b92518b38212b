/*
 * Shows a gift card redemption screen. It reads a Goods item from the launching intent, shows its
 * name and fee, and sends the email the user enters to a presenter that decides whether redemption
 * is allowed. onCreate builds the presenter and receives it through setPresenter, then passes it
 * the goods and asks for task info. The presenter calls back into the RedeemView methods to update
 * the card text, button and email row. onDestroy detaches the presenter, and a token-invalid event
 * closes the screen.
 */
package com.belsanex.shop.ui.redeem

import com.belsanex.shop.R
import android.os.Bundle
import android.text.Editable
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.belsanex.analytics.AnalyticsClient
import com.belsanex.base.annotation.ActivityAnnotation
import com.belsanex.base.util.Logger
import com.belsanex.base.util.SimpleTextWatcher
import com.belsanex.login.event.TokenInvalidEvent
import com.belsanex.login.base.BaseSaveInfoActivity
import com.belsanex.network.model.Goods
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

@ActivityAnnotation
class RedeemActivity : BaseSaveInfoActivity(), View.OnClickListener, RedeemContract.RedeemView {

    /**
     * Null until setPresenter runs; every call through it uses ?. so the call is skipped while it
     * is null.
     */
    private var mPresenter: RedeemContract.RedeemPresenter? = null

    private lateinit var mBackIm: ImageView
    private lateinit var mTitleTv: TextView
    private lateinit var mRvTop: RelativeLayout

    override fun getPresenter(): RedeemContract.RedeemPresenter? {
        return mPresenter
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setUiStatusBar()
        // Must come before initView, because the lookups in initView need the inflated layout to
        // fill the lateinit fields.
        setContentView(R.layout.activity_redeem)
        initView()
        // Runs after initView because it reads the lateinit mRvTop.
        processStatusBarHeight(mRvTop)
        // The presenter is handed back through setPresenter.
        RedeemPresenterImpl(this, this)
        // Goods are handed over before requestTaskInfo because the presenter's task listener
        // ignores task info while no goods are set.
        initData()
        mPresenter?.requestTaskInfo()
        AnalyticsClient.getInstance().track("page_show", "page_name", "gift_card")
    }

    override fun setPresenter(presenter: RedeemContract.RedeemPresenter?) {
        mPresenter = presenter
    }

    override fun onDestroy() {
        // Detaches first so the presenter drops its task listener, dialog and activity reference
        // before the activity is torn down.
        mPresenter?.onDetach()
        super.onDestroy()
    }

    private fun initView() {
        mRvTop = findViewById(R.id.common_top_rv)
        mBackIm = findViewById(R.id.top_title_back)
        mBackIm.setOnClickListener(this@RedeemActivity)
        mTitleTv = findViewById(R.id.top_title_text)
        mTitleTv.setText(R.string.redeem)

        val bottomBtnTv = findViewById<TextView>(R.id.bottom_btn_tv)
        bottomBtnTv?.setOnClickListener(this)

        val emailEt = findViewById<EditText>(R.id.email_et)
        emailEt?.addTextChangedListener(object : SimpleTextWatcher() {
            override fun afterTextChanged(s: Editable?) {
                super.afterTextChanged(s)
                // Typing clears the error text; the view stays visible but shows an empty string.
                setEmailErrMsg("")
            }
        })
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.top_title_back -> finish()
            R.id.bottom_btn_tv -> {
                val emailEt = findViewById<EditText>(R.id.email_et)
                // Trimmed input, or null when the field is missing; the presenter returns silently
                // on null or empty.
                val email = emailEt?.text?.toString()?.trim()
                mPresenter?.submitEmail(email)
            }
        }
    }

    private fun initData() {
        val intent = intent
        if(intent != null) {
            // Null when no extra exists under GOODS; setGoods then stores null and leaves the card
            // text as it is.
            mPresenter?.setGoods(intent.getParcelableExtra<Goods>(GOODS))
        }
    }

    override fun setCardName(name: String?) {
        val titleTv = findViewById<TextView>(R.id.redeem_content_title_tv)
        titleTv?.text = name

        val bottomTitleTv = findViewById<TextView>(R.id.bottom_title_tv)
        bottomTitleTv?.text = name
    }

    override fun setCardFee(fee: String?) {
        val costTv = findViewById<TextView>(R.id.need_cost_tv)
        costTv?.text = getString(R.string.redeem_fragment_content_description, fee)
    }

    override fun setEmailErrMsg(msg: String?) {
        val emailErrMsgTv = findViewById<TextView>(R.id.email_err_msg_tv)
        emailErrMsgTv?.text = msg

        // Made visible on every call, including the empty message set by the text watcher.
        emailErrMsgTv?.visibility = View.VISIBLE
    }

    override fun setBottomBtnText(text: String?) {
        val bottomBtnTv = findViewById<TextView>(R.id.bottom_btn_tv)
        bottomBtnTv?.text = text
    }

    override fun setBottomBtnBg(resId: Int) {
        val bottomBtnTv = findViewById<TextView>(R.id.bottom_btn_tv)
        bottomBtnTv?.setBackgroundResource(resId)
    }

    override fun showEmailLl() {
        val emailLl = findViewById<LinearLayout>(R.id.email_ll)
        emailLl?.visibility = View.VISIBLE
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceiveTokenInvalid(event: TokenInvalidEvent?) {
        Logger.log("RedeemActivity", "on receive token invalid event.")
        // A null event is logged and ignored; only a real event finishes the activity.
        if(event == null) {
            return
        }
        finish()
    }

    companion object {
        /**
         * Intent extra key under which the launching code must put the Parcelable Goods.
         */
        private const val GOODS = "goods"
    }
}
