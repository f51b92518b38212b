/*
 * Collects a phone number and area code, asks its presenter to send an SMS code, and moves on to
 * the code-entry screen; it also starts Facebook and Google sign-in and passes their results on.
 * The intent extras written by launch set the mode: log-in or bind-phone, must-login, skip button,
 * debug, and source. initData reads these extras before it builds the presenter, which registers
 * itself through setPresenter and later answers through the LoginContract.View methods. onCreate
 * checks ResendCountdown for a saved pending request and may go straight to the code screen.
 * onActivityResult receives the results of both sign-in flows and of the code screen, and
 * onDestroy detaches the services and the presenter.
 */
package com.belsanex.login.ui.login

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.facebook.g
import com.belsanex.analytics.AnalyticsClient
import com.belsanex.base.AppAnalytics
import com.belsanex.base.ImageLoader
import com.belsanex.base.RunTime
import com.belsanex.base.annotation.ActivityAnnotation
import com.belsanex.base.service.MainManager
import com.belsanex.base.model.BindPhoneGuide
import com.belsanex.base.util.Logger
import com.belsanex.base.util.PackageUtil
import com.belsanex.base.util.SimpleTextWatcher
import com.belsanex.base.widget.WrapContentLinearLayoutManager
import com.belsanex.login.R
import com.belsanex.login.ThirdInfo
import com.belsanex.login.adapter.PhoneAreaAdapter
import com.belsanex.login.base.BaseSaveInfoActivity
import com.belsanex.login.event.TokenInvalidEvent
import com.belsanex.login.logic.ResendCountdown
import com.belsanex.login.network.NationModel
import com.belsanex.login.service.FacebookLoginService
import com.belsanex.login.service.GoogleLoginService
import com.belsanex.login.manager.LoginManager
import com.belsanex.login.ui.code.CodeActivity
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.common.api.ApiException
import com.ixnobex.feature.base.publish.ImplProvider
import com.ixnobex.library.base.util.ScreenUtil

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Screen for both log-in and bind-phone modes. The activity is its own click listener and the View
 * side of LoginContract, so the presenter drives it only through the overridden callbacks below.
 */
@ActivityAnnotation
class LoginActivity : BaseSaveInfoActivity(), View.OnClickListener, LoginContract.View {

    /**
     * Stays null until initData constructs LoginPresenter, which calls setPresenter; the text
     * watcher and initData use it with !!, so it must be set during onCreate.
     */
    private var mPresenter: LoginContract.Presenter? = null

    private var mBtnBack: ImageView? = null
    private lateinit var mTitleTv: TextView
    private lateinit var mPhoneAreaTv: TextView
    private lateinit var mPhoneAreaImgTv: TextView
    private lateinit var mPhoneNumEt: EditText
    private lateinit var mClearPhoneIv: ImageView
    private lateinit var mPhoneErrMsgTv: TextView
    private lateinit var mGetCodeTv: TextView
    private lateinit var mLoginWithFacebookRv: RelativeLayout
    private lateinit var mLoginWithGoogleRv: RelativeLayout
    private lateinit var mPolicyTv: TextView
    private lateinit var mSkipTv: TextView
    private lateinit var mBtmMenuRv: RelativeLayout
    private lateinit var mPhoneTipTv: TextView
    private lateinit var mGuideLayout: View
    private lateinit var mGuideIconIv: ImageView
    private lateinit var mGuideContentTv: TextView
    /**
     * Filled by setNationList. showPhoneAreaList does nothing while this is null or empty, and the
     * adapter keeps the list it was given when the popup was first built.
     */
    private var mNationList: List<NationModel.Nation>? = null
    /**
     * Built on the first showPhoneAreaList call and reused afterwards, so the adapter and list
     * inside it are never rebuilt.
     */
    private var mPopupWindow: PopupWindow? = null
    /**
     * Created on the first Facebook tap and reused; onActivityResult hands results to its
     * callbackManager only when it exists.
     */
    private var mFaceBookLoginService: FacebookLoginService?=null
    /**
     * Normally created already by checkGoogleServiceAvailable in initData; onActivityResult
     * ignores request 103 while it is null.
     */
    private var mGoogleLoginService: GoogleLoginService?=null

    /**
     * These flags come from the intent extras in initData; when extras are missing they stay
     * false, false, false, true and null.
     */
    private var isBindPhone: Boolean = false
    private var isMustLogin: Boolean = false
    private var isDebug: Boolean = false
    private var isShowSkip = true
    private var mFrom: String? = null

    override fun getPresenter(): LoginContract.Presenter? {
        return mPresenter
    }

    /**
     * The order matters: views must be bound before listeners and before initData, because
     * initData creates the presenter and sets mode-dependent views. The saved-request check runs
     * last because openCodeActivity finishes this activity.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.cm_login_act_login)
        initView()
        initListener()
        initData()
        // Holds the area code, phone, session key and bind token of an earlier code request; the
        // block below reads them through run.
        var resendCountdown = ResendCountdown.instance
        // Acts only on success; the false call does nothing, so the log-in screen simply stays
        // open.
        var fCheckSaveParams = {
            success: Boolean, areaCode: String, phone: String, sessKey: String, bindToken: String? ->
                if (success) {
                    openCodeActivity(areaCode, phone, sessKey, bindToken)
                }
        }

        // Reopen the code page when a pending code request was saved
        resendCountdown.run {
            val nationCode = areaCode
            val phoneNum = phone
            val sessKey = sessionKey
            val token = bindToken
            // Area code, session key and phone must all be non-empty; the bind token may be null
            // or empty and is passed on unchanged.
            if (!nationCode.isNullOrEmpty()
                && !sessKey.isNullOrEmpty()
                && !phoneNum.isNullOrEmpty()) {
                fCheckSaveParams(true, nationCode, phoneNum, sessKey, token)
            } else {
                fCheckSaveParams(false, "", "", "", "")
            }
        }
    }

    override fun setPresenter(presenter: LoginContract.Presenter?) {
        mPresenter = presenter
    }

    /**
     * Binds every lateinit view. The area arrow is always hidden, and the Facebook row is hidden
     * when RunTime.isMjb() or RunTime.isProGp() is true.
     */
    private fun initView() {
        mBtnBack = findViewById(R.id.btn_back)
        mBtnBack?.visibility = View.VISIBLE
        mTitleTv = findViewById(R.id.title)
        mTitleTv.setText(R.string.cm_login_login)
        mPhoneAreaTv = findViewById(R.id.cm_login_tv_phone_area)
        mPhoneAreaImgTv = findViewById(R.id.cm_login_tv_phone_area_arrow)
        mPhoneAreaImgTv.visibility = View.GONE
        mPhoneNumEt = findViewById(R.id.cm_login_et_phone)
        mClearPhoneIv = findViewById(R.id.cm_login_iv_clear_phone)
        mPhoneErrMsgTv = findViewById(R.id.cm_login_tv_err_msg)
        mGetCodeTv = findViewById(R.id.cm_login_tv_get_sms_code)
        mLoginWithFacebookRv = findViewById(R.id.cm_login_rv_login_with_facebook)
        mLoginWithGoogleRv = findViewById(R.id.cm_login_rv_login_with_google)
        mPolicyTv = findViewById(R.id.cm_login_tv_policy)
        mPolicyTv.text = PackageUtil.formatText(resources.getString(R.string.cm_login_policy))
        mSkipTv = findViewById(R.id.tv_skip)
        mBtmMenuRv = findViewById(R.id.cm_login_rv_btm_menu)
        mPhoneTipTv = findViewById(R.id.cm_login_tv_phone_tip)
        mGuideLayout = findViewById(R.id.cm_login_rl_guide)
        mGuideIconIv = findViewById(R.id.cm_login_iv_guide)
        mGuideContentTv = findViewById(R.id.cm_login_tv_guide_content)
        // Must run after the lookups above, because it resizes the container, label and both
        // social rows.
        fixAdapterBtn()
        if (RunTime.isMjb() || RunTime.isProGp()) {
            mLoginWithFacebookRv.visibility = View.GONE
        }
    }

    /**
     * Shrinks the layout only on screens at most 480 px wide. At exactly 480 the scale is 1.0, so
     * sizes stay at their dp defaults, but the margins below are still overwritten.
     */
    private fun fixAdapterBtn() {
        val width = ScreenUtil.getScreenWidth(this)
        if (width > 480) {
            return
        }

        // Scale factor against a 480 px reference: a 360 px screen gives scale = 0.75, so at
        // density 1 the 180 dp container becomes 135 px.
        val scale = width / 480f
        var containerWidthPx = 180f
        containerWidthPx = PackageUtil.dpToPx(containerWidthPx, this).toFloat()

        val scaledWidth = containerWidthPx * scale
        val containerWidth = scaledWidth.toInt()
        val llContainer = findViewById<FrameLayout>(R.id.ll_container)
        // When the container has no layout params, the method returns before the label and buttons
        // are adjusted.
        val llContainerLp = llContainer.layoutParams ?: return
        llContainerLp.width = containerWidth
        llContainer.layoutParams = llContainerLp

        // adapt the phone text

        val tvPhoneTip = findViewById<TextView>(R.id.cm_login_tv_phone_label)
        val tvPhoneTipLp = tvPhoneTip.layoutParams as ViewGroup.MarginLayoutParams
        // This margin and the ones below (10 and 5) are raw pixels, not dp, so they do not grow
        // with density.
        tvPhoneTipLp.bottomMargin = 5
        tvPhoneTip.layoutParams = tvPhoneTipLp

        // adapt the bottom buttons

        var defFacebBtnWidthVal = 150f
        var defFacebBtnHeightVal = 40f
        defFacebBtnWidthVal = PackageUtil.dpToPx(defFacebBtnWidthVal, this).toFloat()
        defFacebBtnHeightVal = PackageUtil.dpToPx(defFacebBtnHeightVal, this).toFloat()
        // defRatio is 150 dp / 180 dp, about 0.83, whatever the density. Button height is
        // therefore 40 dp × 0.83 ≈ 33 dp on every small screen, while width scales with scale.
        val defRatio = defFacebBtnWidthVal/containerWidthPx

        val facebookBtnLp = mLoginWithFacebookRv.layoutParams as ViewGroup.MarginLayoutParams
        facebookBtnLp.let {
            // Example at density 2 on a 360 px screen: 150 dp is 300 px, times 0.75 gives 225 px
            // wide; 40 dp is 80 px, times about 0.83 gives 66 px high.
            it.width = (defFacebBtnWidthVal*scale).toInt()
            it.height = (defFacebBtnHeightVal*defRatio).toInt()
            it.bottomMargin = 10
            mLoginWithFacebookRv.layoutParams = it
        }

        val googleBtnLp = mLoginWithGoogleRv.layoutParams as ViewGroup.MarginLayoutParams
        googleBtnLp.let {
            // The Google row copies the Facebook row's computed size, even when initView has
            // hidden the Facebook row.
            it.width = facebookBtnLp.width
            it.height = facebookBtnLp.height
            it.bottomMargin = 5
            mLoginWithGoogleRv.layoutParams = it
        }
    }

    private fun initListener() {
        mBtnBack!!.setOnClickListener(this)
        mPhoneAreaTv.setOnClickListener(this)
        mGetCodeTv.setOnClickListener(this)
        mLoginWithFacebookRv.setOnClickListener(this)
        mLoginWithGoogleRv.setOnClickListener(this)
        mPolicyTv.setOnClickListener(this)
        mSkipTv.setOnClickListener(this)
        mClearPhoneIv.setOnClickListener(this)

        // On each edit this restyles the get-code button by validity, toggles the clear icon and
        // wipes any error text. It relies on mPresenter, which initData sets later in onCreate.
        mPhoneNumEt.addTextChangedListener(object : SimpleTextWatcher() {
            override fun afterTextChanged(s: Editable?) {
                super.afterTextChanged(s)
                // The same trim predicate is used when sending at the get-code tap, so validation
                // and sending see the same string with leading and trailing spaces and control
                // characters removed.
                val phonee = mPhoneNumEt.text.toString().trim { it <= ' ' }
                // The presenter decides validity: a valid number gets the solid red background
                // with white text, any other gets the faded background and grey text.
                if (mPresenter!!.isPhoneValid(phonee)) {
                    mGetCodeTv.setBackgroundResource(R.drawable.cm_base_shape_rectangle_red)
                    mGetCodeTv.setTextColor(resources.getColor(R.color.cm_base_white_color))
                } else {
                    mGetCodeTv.setBackgroundResource(R.drawable.cm_base_shape_rectangle_red_alpha33)
                    mGetCodeTv.setTextColor(resources.getColor(R.color.cm_base_c08080d))
                }

                if (!TextUtils.isEmpty(phonee)) {
                    mClearPhoneIv.visibility = View.VISIBLE
                } else {
                    mClearPhoneIv.visibility = View.INVISIBLE
                }

                // Any edit, including clearing, removes an earlier error message.
                setPhoneErrMsg("")
            }
        })
    }

    /**
     * Dispatches on the tapped view's id; ids not listed are ignored.
     */
    override fun onClick(v: View) {
        if (v.id == R.id.btn_back) {
            closeAct()
        } else if (v.id == R.id.cm_login_tv_phone_area) {
            showPhoneAreaList()
        } else if (v.id == R.id.cm_login_tv_get_sms_code) {
            // The presenter gets the trimmed number and answers through the View callbacks, for
            // example openCodeActivity or setPhoneErrMsg.
            mPresenter?.sendPhoneCode(mPhoneNumEt.text.toString().trim { it <= ' ' })
            return
        } else if (v.id == R.id.cm_login_rv_login_with_facebook) {
            if (mFaceBookLoginService == null) {
                mFaceBookLoginService = FacebookLoginService(this)
            }
            // isRunning is reset to false before each Facebook attempt.
            FacebookLoginService.isRunning = false
            var activity = mFaceBookLoginService!!.activity
            // With no activity in the service, no sign-in starts, but the tap is still tracked
            // below.
            if (activity != null) {
                val facebookAppId = ImplProvider.getImpl(MainManager::class.java).facebookAppId
                g.a(facebookAppId)
                // Only the second call is guarded: any Throwable from it is printed and reported
                // through notifyFailure(null).
                try {
                    g.a(activity.applicationContext, mFaceBookLoginService!!.accessTokenCallback)
                } catch (e: Throwable) {
                    e.printStackTrace()
                    FacebookLoginService.notifyFailure(null)
                }
            }
            AnalyticsClient.Holder.getInstance()
            AnalyticsClient.track("login_facebook_btn")
        } else if (v.id == R.id.cm_login_rv_login_with_google) {
            if(mGoogleLoginService == null) {
                mGoogleLoginService = GoogleLoginService(this, isDebug)
            }

            // A null activity skips the sign-in, though the tap is still tracked.
            val activityG = mGoogleLoginService!!.activity
            if(activityG != null) {
                val mainManager = ImplProvider.getImpl(MainManager::class.java)
                var googleClientId = mainManager.googleClientId
                Logger.info("Google", "client id: $googleClientId")

                // Asks for email, id, profile and an ID token for the client id that MainManager
                // supplies.
                val signInOptions = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                        .requestEmail()
                        .requestId()
                        .requestProfile()
                        .requestIdToken(googleClientId)
                        .build()
                val mGoogleApiClient = GoogleSignIn.getClient(activityG, signInOptions)
                val signInIntent = mGoogleApiClient.signInIntent
                // Request code 103 is the value onActivityResult matches to read the Google
                // result.
                activityG.startActivityForResult(signInIntent, 103)
            }
            AnalyticsClient.Holder.getInstance()
            AnalyticsClient.track("login_google_btn")
        } else if (v.id == R.id.cm_login_tv_policy) {
            // Sends a cancel whether or not isMustLogin is set, then opens the policy page when
            // MainManager is available.
            LoginManager.LoginEventDispatcher.dispatchCancel()
            val mainManager = ImplProvider.getImpl(MainManager::class.java)
            if (mainManager != null) {
                mainManager.openPolicy(this)
            }
        } else if (v.id == R.id.tv_skip) {
            AnalyticsClient.Holder.getInstance()
            AnalyticsClient.track("bind_phone_skip_btn")
            // Skip shares closeAct with the back button, so a must-login caller also gets a cancel
            // here.
            closeAct()
        } else if (v.id == R.id.cm_login_iv_clear_phone) {
            clearPhoneNum()
        }

    }

    private fun clearPhoneNum() {
        // setText fires the text watcher, which also resets the button style, the icon and the
        // error text.
        mPhoneNumEt.setText("")
        mClearPhoneIv.visibility = View.INVISIBLE
    }

    private fun closeAct() {
        // With isMustLogin the caller is sent a cancel before the screen closes. Back and the skip
        // button share this path.
        if (isMustLogin) {
            LoginManager.LoginEventDispatcher.dispatchCancel()
            LoginManager.cancel(this)
        }

        finish()
    }

    /**
     * The system back key follows the same must-login cancel rule as closeAct before the default
     * handling.
     */
    override fun onBackPressed() {
        if (isMustLogin) {
            LoginManager.LoginEventDispatcher.dispatchCancel()
            LoginManager.cancel(this)
        }

        super.onBackPressed()
    }

    /**
     * Handles three kinds of result: any Facebook result, the Google result under request 103, and
     * the code screen's result.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        val callbackManager = mFaceBookLoginService?.callbackManager
        // Every result, whatever its request code, is passed to the Facebook service's
        // callbackManager when that service exists.
        callbackManager?.a(requestCode, resultCode, data)

        if (mGoogleLoginService != null) {
            if (requestCode == 103) {
                val task = GoogleSignIn.getSignedInAccountFromIntent(data)
                try {
                    // getResult throws ApiException when sign-in failed or was cancelled, so
                    // success and failure split between the try body and the catch.
                    val account = task.getResult(ApiException::class.java)
                    if (account == null) {
                        // A null account is reported the same way as a failure: onThirdInfo(null).
                        GoogleLoginService.onThirdInfo(null)
                    } else {
                        val photoUrl = account!!.photoUrl

                        val email = account!!.email
                        val googleId = account!!.id
                        val familyName = account!!.displayName
                        val token = GoogleLoginService.getToken(account)

                        // Packs the Google account into the shared ThirdInfo form with platform
                        // "google"; a missing photo URL becomes an empty avatar string.
                        val thirdInfo = ThirdInfo()
                        thirdInfo.email = email
                        thirdInfo.id = googleId
                        thirdInfo.platform = "google"
                        thirdInfo.name = familyName
                        thirdInfo.token = token
                        thirdInfo.avatar = if (photoUrl != null) photoUrl!!.toString() else ""
                        GoogleLoginService.onThirdInfo(thirdInfo)
                    }
                } catch (e: ApiException) {
                    // Cancelled and other failed sign-ins are reported alike
                    if (e.statusCode == 16
                            || e.statusCode == 12501) {
                    } else {
                    }
                    // Every ApiException, including the two codes tested above, is logged with its
                    // status code and reported as onThirdInfo(null).
                    Logger.error("GoogleLoginService", "signInResult:failed code=" + e.statusCode)
                    GoogleLoginService.onThirdInfo(null)
                }

            }
        }

        // The code screen returning RESULT_OK under REQUEST_CODE_FOR_CODE also closes this screen.
        if (requestCode == REQUEST_CODE_FOR_CODE && resultCode == Activity.RESULT_OK) {
            finish()
        }
    }

    /**
     * The first call inflates the list, attaches the selection callback and shows the popup
     * through PackageUtil; later calls show the same popup again below the area label.
     */
    private fun showPhoneAreaList() {
        if (mNationList == null || mNationList!!.size <= 0) {
            return
        }
        // Despite its name, this is the 5 dp vertical offset of the popup below mPhoneAreaTv, not
        // its height.
        val popHeight = ScreenUtil.dpToPx(this, 5f)
        if (null == mPopupWindow) {
            val popView = LayoutInflater.from(this).inflate(R.layout.cm_login_layout_phone_area, null)
            val rvList = popView.findViewById<RecyclerView>(R.id.cm_login_rv_list)
            val linearLayoutManager = WrapContentLinearLayoutManager(this)
            rvList.layoutManager = linearLayoutManager
            val adapter = PhoneAreaAdapter(this, mNationList)
            adapter.setOnPhoneAreaSelect(mOnPhoneAreaSelect)
            rvList.adapter = adapter

            val popWidth = ScreenUtil.dpToPx(this, 249f)
            val popHight = ScreenUtil.dpToPx(this, 350f)
            mPopupWindow = PackageUtil.showPopupWindow(mPhoneAreaTv, popView, popWidth, popHight, popHeight)
        } else {
            mPopupWindow!!.showAsDropDown(mPhoneAreaTv, 0, popHeight)
        }
    }

    /**
     * The presenter is told of every selection, even a null one. Only a non-null nation updates
     * the label as "code name", for example code X and name Y give "X Y", and closes the popup.
     */
    private val mOnPhoneAreaSelect = object : PhoneAreaAdapter.OnPhoneAreaSelect {
        override fun onSelect(nation: NationModel.Nation?) {
            mPresenter?.selectNation(nation)

            if (nation != null) {
                mPhoneAreaTv.text = String.format("%s %s", nation.code, nation.name)
                mPopupWindow?.dismiss()
            }
        }
    }

    /**
     * Reads the mode extras, sets views for that mode, then builds and starts the presenter,
     * checks Google availability and tracks a page_show event. The page_name is bind_phone or
     * login, and the source is passed along.
     */
    private fun initData() {
        val intent = intent
        if (intent != null) {
            isDebug = intent.getBooleanExtra(DEBUG, false)
            isBindPhone = intent.getBooleanExtra(BIND_PHONE, false)
            isMustLogin = intent.getBooleanExtra(MUST_LOGIN, false)
            isShowSkip = intent.getBooleanExtra(SHOW_SKIP, true)
            mFrom = intent.getStringExtra(FROM)
        }

        setViewForBindPhone()
        setSkipBtn()

        // the presenter registers itself through setPresenter
        LoginPresenter(this, this)
        // startLogin receives the mode and source read above; mPresenter must be set by the
        // constructor call just before.
        mPresenter!!.startLogin(isBindPhone, mFrom)

        // check google login
        checkGoogleServiceAvailable()

        // trace
        if (isBindPhone) {
            AnalyticsClient.Holder.getInstance()
            AnalyticsClient.track("page_show", "page_name", "bind_phone", "from", mFrom)
        } else {
            AnalyticsClient.Holder.getInstance()
            AnalyticsClient.track("page_show", "page_name", "login", "from", mFrom)
        }
    }

    /**
     * With skip shown in bind mode, back becomes INVISIBLE, so it still takes its space. With skip
     * hidden in bind mode, the title changes to bind phone. In log-in mode only the skip
     * visibility changes.
     */
    private fun setSkipBtn() {
        if(isShowSkip) {
            mSkipTv.visibility = View.VISIBLE
            if(isBindPhone) {
                mBtnBack!!.visibility = View.INVISIBLE
            }
        } else {
            mSkipTv.visibility = View.GONE
            if(isBindPhone) {
                mTitleTv.setText(R.string.cm_login_bind_phone)
            }
        }
    }

    /**
     * Bind mode hides the bottom menu and shows the guide area only when
     * AppAnalytics.isBindGuideEnabled(); its icon and text are filled later by
     * setBindPhoneGuideInfo.
     */
    private fun setViewForBindPhone() {
        if (isBindPhone) {
            mBtmMenuRv.visibility = View.GONE
            mPhoneTipTv.setText(R.string.cm_login_please_bind_phone_number)
            if (AppAnalytics.isBindGuideEnabled()) {
                mGuideLayout.visibility = View.VISIBLE
            } else {
                mGuideLayout.visibility = View.GONE
            }
        } else {
            mPhoneTipTv.setText(R.string.cm_login_please_enter_phone_number)
            mGuideLayout.visibility = View.GONE
        }
    }

    /**
     * Hides the Google row unless the service has an activity and Google Play services report
     * ConnectionResult.SUCCESS; the row is never shown again here.
     */
    private fun checkGoogleServiceAvailable() {
        if(mGoogleLoginService == null) {
            mGoogleLoginService = GoogleLoginService(this, isDebug)
        }
        val result = mGoogleLoginService!!.activity != null && GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(mGoogleLoginService!!.activity!!) == ConnectionResult.SUCCESS

        if(!result) {
            mLoginWithGoogleRv.visibility = View.GONE
        }
    }


    override fun setNationList(list: List<NationModel.Nation>?) {
        mNationList = list
    }

    /**
     * Passes the mode flags on to CodeActivity and finishes this screen, so the code screen takes
     * its place; the onCreate restore path comes through here too.
     */
    override fun openCodeActivity(
        areaCode: String, phone: String, sessionKey: String, bindToken: String?) {
        CodeActivity.launch(this,
                REQUEST_CODE_FOR_CODE,
                areaCode,
                phone,
                sessionKey,
                bindToken,
            isBindPhone,
            isMustLogin,
            isShowSkip)
        finish()
    }

    /**
     * A null or empty message clears the error line.
     */
    override fun setPhoneErrMsg(errMsg: String?) {
        mPhoneErrMsgTv.text = errMsg
    }

    override fun closeUiAndOk() {
        // The log-in succeeded: a must-login flow refreshes or relaunches log-in, as the code
        // screen's closeUiAndOk does, instead of reporting a cancel.
        if (this.isMustLogin) {
            LoginManager.updateOrRelaunchLogin(this)
        }

        // Outside must-login, success only closes the screen.
        finish()
    }

    override fun closeUiAndOkToBindPhone() {
        // Relaunches this screen in bind-phone mode with skip shown and source "login_btn",
        // keeping the debug and must-login flags, then closes the current one.
        LoginActivity.launch(this,
            isDebug, true, isMustLogin, true, "login_btn")
        finish()
    }

    /**
     * Shows the guide only in bind mode with a non-null guide and the guide flag on; otherwise the
     * layout is hidden, even if setViewForBindPhone had shown it.
     */
    override fun setBindPhoneGuideInfo(guide: BindPhoneGuide?) {
        if (isBindPhone && guide != null && AppAnalytics.isBindGuideEnabled()) {
            mGuideLayout.visibility = View.VISIBLE
            ImageLoader.loadImageNoSize(this, guide.icon, mGuideIconIv)
            mGuideContentTv.text = PackageUtil.formatText(guide.content)
        } else {
            mGuideLayout.visibility = View.GONE
        }
    }

    /**
     * Clears the activity held by each service; the click and availability paths treat a null
     * activity as nothing to do. The presenter is detached before super.onDestroy.
     */
    override fun onDestroy() {
        if(mGoogleLoginService != null) {
            mGoogleLoginService!!.activity = null
        }
        if(mFaceBookLoginService != null) {
            // stop the token tracker
            val tokenTracker = mFaceBookLoginService!!.tokenTracker
            if (tokenTracker != null) {
                if (tokenTracker.c) {
                    tokenTracker.b.unregisterReceiver(tokenTracker.a)
                    tokenTracker.c = false
                }
            }
            // isRunning is reset here as well, so a later screen starts from false.
            FacebookLoginService.isRunning = false
            mFaceBookLoginService!!.activity = null
        }
        mPresenter?.onDetach()
        super.onDestroy()
    }

    /**
     * Delivered on the main thread; any non-null TokenInvalidEvent closes the screen without a
     * cancel dispatch, and a null event is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceiveTokenInvalid(tokenInvalidEvent: TokenInvalidEvent?) {
        Logger.debug(TAG, "on receive token invalid event.")
        if (tokenInvalidEvent == null) {
            return
        }

        finish()
    }

    /**
     * The extra keys are shared by launch, which writes them, and initData, which reads them back.
     */
    companion object {
        private val TAG = "LoginActivity"

        private val BIND_PHONE = "bind_phone"
        private val FROM = "from"
        private val MUST_LOGIN = "must_login"
        private val DEBUG = "debug"
        private val SHOW_SKIP = "show_skip"

        /**
         * A null context is ignored. Must-login adds FLAG_ACTIVITY_CLEAR_TOP, so an instance
         * already in the task brings that instance forward and clears the activities above it.
         */
        @JvmStatic
        fun launch(
            context: Context?,
            isDebug: Boolean,
            isBindPhone: Boolean,
            isMustLogin: Boolean,
            isShowSkip:Boolean,
            from: String?) {

            if(context == null) {
                return
            }
            val intent = Intent(context, LoginActivity::class.java)
            intent.putExtra(DEBUG, isDebug)
            intent.putExtra(BIND_PHONE, isBindPhone)
            intent.putExtra(MUST_LOGIN, isMustLogin)
            intent.putExtra(SHOW_SKIP, isShowSkip)
            intent.putExtra(FROM, from)
            if (isMustLogin) {
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            }
            context.startActivity(intent)
        }

        /**
         * Request code passed to CodeActivity.launch and checked in onActivityResult.
         */
        private val REQUEST_CODE_FOR_CODE = 444
    }
}
