/*
 * Screen where the user enters a four-digit SMS code after the login screen has requested one.
 * launch packs the nation code, phone, key, recaptcha and three flags into the Intent. onCreate
 * binds the views and wires the listeners, then initData reads those extras, creates the presenter
 * and asks it to request the SMS code. The activity implements CodeContract.View, so the presenter
 * drives the resend countdown, the error text and the code field, and calls closeUiAndOk on
 * success, which returns RESULT_OK to the caller. A TokenInvalidEvent delivered on the main thread
 * closes the screen.
 */
package com.belsanex.login.ui.code;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.belsanex.analytics.AnalyticsClient;
import com.belsanex.analytics.LoginEvents;
import com.belsanex.base.annotation.ActivityAnnotation;
import com.belsanex.base.util.Logger;
import com.belsanex.base.util.SimpleTextWatcher;
import com.belsanex.login.R;
import com.belsanex.login.base.BaseSaveInfoActivity;
import com.belsanex.login.event.TokenInvalidEvent;
import com.belsanex.login.manager.LoginManager;
import com.belsanex.login.widget.VerifyCodeEt;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * @Description:验证码页面
 */

@ActivityAnnotation
public class CodeActivity extends BaseSaveInfoActivity implements View.OnClickListener, CodeContract.View {

    private static final String TAG = "CodeActivity";

    private static final String NATION_CODE = "nation_code";// 国家代码
    private static final String PHONE = "phone";// 手机号
    private static final String KEY = "key";
    private static final String RECAPTCHA = "recaptcha";
    private static final String MUST_LOGIN = "must_login";
    private static final String SHOW_SKIP = "show_skip";
    //来自绑定手机
    private static final String BIND_PHONE = "bind_phone";
    //是否必须登录
    private boolean isMustLogin = false;
    //来自绑定手机
    private boolean isBindPhone = false;

    private CodeContract.Presenter mPresenter;

    private ImageView mBackIm;
    private TextView mTitleTv;
    private TextView mCodeMsgTv;
    private VerifyCodeEt mVerifyCodeEt;

    private TextView mErrMsgTv;// 错误消息
    private TextView mLoginBtnTv;
    private TextView mResendCodeTv;

    @Override
    public CodeContract.Presenter getPresenter() {
        return mPresenter;
    }

    /**
     * Does nothing when activity is null. Otherwise it starts this screen for a result, so the
     * caller gets RESULT_OK in onActivityResult, with the same requestCode, when verification
     * succeeds.
     */
    public static void launch(Activity activity, int requestCode, String nationCode, String phone, String key, String recaptcha, boolean bindPhone, boolean isMustLogin, boolean showSkip) {
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(activity, CodeActivity.class);
        intent.putExtra(NATION_CODE, nationCode);
        intent.putExtra(PHONE, phone);
        intent.putExtra(KEY, key);
        intent.putExtra(RECAPTCHA, recaptcha);
        intent.putExtra(MUST_LOGIN, isMustLogin);
        intent.putExtra(SHOW_SKIP, showSkip);
        intent.putExtra(BIND_PHONE, bindPhone);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.game_center_account_mb_act_code);

        // Order matters: initListener uses the views that initView finds, and initData sets text
        // on them and starts the presenter, so each step needs the one before it.
        initView();
        initListener();
        initData();
    }

    @Override
    public void onDestroy() {
        // Detaches the presenter so it no longer holds this view. mPresenter is null here when
        // initData returned early because the Intent was missing.
        if (mPresenter != null) {
            mPresenter.onDetach();
        }
        super.onDestroy();
    }

    @Override
    public void setPresenter(CodeContract.Presenter presenter) {
        mPresenter = presenter;
    }

    private void initView() {
        mBackIm = findViewById(R.id.title_bar_back_im);
        mBackIm.setVisibility(View.VISIBLE);
        mTitleTv = findViewById(R.id.title_bar_title_tv);
        mTitleTv.setText(R.string.game_center_login_verify_code);
        mCodeMsgTv = findViewById(R.id.code_msg_tv);
        mVerifyCodeEt = findViewById(R.id.verify_code_et);
        mErrMsgTv = findViewById(R.id.err_msg_tv);
        mLoginBtnTv = findViewById(R.id.login_btn_tv);
        mResendCodeTv = findViewById(R.id.resend_code_tv);
    }

    private void initListener() {
        mBackIm.setOnClickListener(this);
        mLoginBtnTv.setOnClickListener(this);
        mResendCodeTv.setOnClickListener(this);
        mVerifyCodeEt.textWatcher = new SimpleTextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                // Once exactly four characters are present, the login button turns active and the
                // code is submitted with no tap; for example, typing the fourth digit of 1234
                // submits 1234. Any other length greys the button again.
                boolean isCodeFilled = mVerifyCodeEt.getTextStr().length() == 4;
                if (isCodeFilled) {
                    mLoginBtnTv.setBackgroundResource(R.drawable.game_center_back_round_corner_main);
                    mLoginBtnTv.setTextColor(getResources().getColor(R.color.game_center_color_ffffff));
                    sendVerifyCode();
                } else {
                    mLoginBtnTv.setBackgroundResource(R.drawable.game_center_back_round_corner_d8d8d8);
                    mLoginBtnTv.setTextColor(getResources().getColor(R.color.game_center_color_a2a2a2));
                }
                //清楚errMsg
                showErrMsg("");
            }
        };
    }

    @Override
    public void onBackPressed() {
        // Reports the back navigation before the system back handling finishes the activity. The
        // title-bar back icon reports through the same method and calls finish directly, so each
        // path reports once.
        backToLoginActReport();
        super.onBackPressed();
    }

    private void backToLoginActReport() {
        // The event tag separates phone binding from plain login: "bind_phone" or "login".
        if (isBindPhone) {
            LoginEvents.reportOtpBack("bind_phone");
        } else {
            LoginEvents.reportOtpBack("login");
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.title_bar_back_im) {
            backToLoginActReport();
            finish();
        } else if (v.getId() == R.id.login_btn_tv) {
            // Manual submit path for the same code the watcher submits on the fourth digit. The
            // text is trimmed and sent whatever its length.
            sendVerifyCode();
        } else if (v.getId() == R.id.resend_code_tv) {
            if (mPresenter != null) {
                mPresenter.resendCode();
            }
        }
    }

    private void sendVerifyCode() {
        if (mPresenter != null) {
            mPresenter.submitVerifyCode(mVerifyCodeEt.getTextStr().trim());
        }
    }

    private void initData() {
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }
        String nationCode = intent.getStringExtra(NATION_CODE);
        String phone = intent.getStringExtra(PHONE);
        String key = intent.getStringExtra(KEY);
        String recaptcha = intent.getStringExtra(RECAPTCHA);
        isMustLogin = intent.getBooleanExtra(MUST_LOGIN, false);
        // showSkip defaults to true when the extra is absent, while the other two flags default to
        // false.
        boolean showSkip = intent.getBooleanExtra(SHOW_SKIP, true);
        isBindPhone = intent.getBooleanExtra(BIND_PHONE, false);

        //手机号
        String formatMsg = String.format(getString(R.string.game_center_account__verify_code_msg), nationCode + phone);
        // The message shows the nation code joined directly to the number; for example, "+91" and
        // "9876543210" give "+919876543210".
        mCodeMsgTv.setText(formatMsg);

        // The title changes from the verify-code text to the bind-phone text only when skipping is
        // hidden and the screen was opened for phone binding.
        boolean needSkip = !showSkip;
        if (needSkip && isBindPhone) {
            mTitleTv.setText(R.string.game_center_account__bind_phone);
        }

        // mPresenter is assigned only through setPresenter, so the requestSmsCode call below
        // depends on the CodePresenter constructor having called setPresenter with itself.
        if (mPresenter == null) {
            new CodePresenter(this, this);
        }
        mPresenter.requestSmsCode(phone, nationCode, key, recaptcha, isBindPhone);

        AnalyticsClient.Holder.getInstance().track("page_show", "page_name", "OTP");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards the results of activities started from this screen to the presenter.
        if (mPresenter != null) {
            mPresenter.handleActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void setResendCodeTime(int second) {
        mResendCodeTv.setText(String.format(getString(R.string.game_center_account_button_get_new_code), second));
        mResendCodeTv.setTextColor(ContextCompat.getColor(this, R.color.game_center_color_a2a2a2));
    }

    @Override
    public void showCanResend() {
        mResendCodeTv.setText(R.string.game_center_resend_code);
        mResendCodeTv.setTextColor(ContextCompat.getColor(this, R.color.game_center_color_48c659));
    }


    @Override
    public void closeUiAndOk() {
        // When login is mandatory, LoginManager updates or relaunches login with this activity as
        // context, and then the screen reports RESULT_OK and closes.
        if (isMustLogin) {
            LoginManager.LoginEventDispatcher.getInstance();
            LoginManager.updateOrRelaunchLogin(this);
        }
        setResult(Activity.RESULT_OK);
        finish();
    }

    @Override
    public void showErrMsg(String msg) {
        mErrMsgTv.setText(msg);
    }

    /**
     * 清楚验证码
     */
    @Override
    public void clearVerifyCode() {
        // Empties the code field. The null check lets the presenter call this before initView has
        // bound the view.
        if (mVerifyCodeEt != null) {
            mVerifyCodeEt.clear();
        }
    }

    /**
     * 设置验证码
     */
    @Override
    public void setMsgCode(String msgCode) {
        mVerifyCodeEt.setTextStr(msgCode);

    }

    /**
     * token 失效时需要关掉页面
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveTokenInvalid(TokenInvalidEvent tokenInvalidEvent) {
        Logger.log(TAG, "on receive token invalid event.");
        // A null event is ignored. Any non-null event closes the screen, whatever it carries.
        if (tokenInvalidEvent == null) {
            return;
        }
        finish();
    }
}
