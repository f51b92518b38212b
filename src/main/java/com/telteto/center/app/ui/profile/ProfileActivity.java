/*
 * Runs the profile screen: onCreate binds the rows, creates a ProfilePresenter and has it fill the
 * rows from the cached user and request fresh data. After that, the presenter drives the View
 * methods here. Nickname and bio taps open EditInfoActivity, and the edited text comes back
 * through onActivityResult. Avatar and gender taps swap a fragment into fl_root_frm, and mCurShow
 * tracks it so Back closes it first. Nickname edits go straight to LoginManager, gender and avatar
 * changes go through the presenter, and the screen finishes on logout or a token-invalid event.
 */
package com.telteto.center.app.ui.profile;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.belsanex.analytics.AnalyticsClient;
import com.belsanex.analytics.LoginEvents;
import com.belsanex.analytics.SettingEvents;
import com.belsanex.base.ImageLoader;
import com.belsanex.base.RunTime;
import com.belsanex.base.annotation.ActivityAnnotation;
import com.belsanex.base.permission.PermissionCallbackManager;
import com.belsanex.base.util.Logger;
import com.belsanex.login.UserManager;
import com.belsanex.login.event.TokenInvalidEvent;
import com.belsanex.login.base.BaseSaveInfoActivity;
import com.belsanex.login.manager.LoginManager;
import com.ixnobex.library.base.util.ScreenUtil;
import com.telteto.center.app.R;
import com.telteto.center.app.ui.frm.avatar.ModifyAvatarFragment;
import com.telteto.center.app.ui.frm.simple.ModifyGenderFragment;
import com.telteto.center.app.ui.pay.TestPayActivity;
import com.telteto.center.app.ui.simple.EditInfoActivity;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Profile screen that shows the nickname, gender, bio, avatar and phone-binding rows and opens an
 * editor for each one. The presenter supplies the user data and pushes changes back through its View.
 */
@ActivityAnnotation
public class ProfileActivity extends BaseSaveInfoActivity implements View.OnClickListener, ProfileContract.View {
    private static final String TAG = "ProfileActivity";

    /**
     * Intent extra key for the entrance string given to launch; reportPageShow reads it back for
     * the page_show event.
     */
    private static final String FROM = "from";
    private ImageView mBackIm;
    private RelativeLayout mPortraitRv;
    private ImageView mPortraitIm;
    private RelativeLayout mNickNameRv;
    private TextView mNickNameTx;
    private RelativeLayout mGenderRv;
    private TextView mGenderTx;
    private RelativeLayout mBioRv; //个人描述
    private TextView mBioTx;
    private RelativeLayout mBindPhoneRv;
    private RelativeLayout mPluginVerRv;
    private TextView mPluginTv;

    /**
     * Both fragments are created on the first tap and reused afterwards, so the avatar fragment
     * keeps its result listener and keeps receiving onActivityResult calls.
     */
    private ModifyAvatarFragment mModifyAvatarFragment;
    private ModifyGenderFragment mModifyGenderFragment;
    private static final int FRM_AVATAR_SHOW = 1;
    private static final int FRM_GENDER_SHOW = 2;
    /**
     * Tracks which overlay fragment is showing: 0 for none, FRM_AVATAR_SHOW or FRM_GENDER_SHOW.
     * checkRemoveFrm reads it on Back, and resetCurShow sets it back to 0.
     */
    private int mCurShow = 0;

    /**
     * Request codes passed to EditInfoActivity; updateNickNameOrBio uses them to tell which row
     * the returned text belongs to.
     */
    private static final int REQUEST_CODE_NICK_NAME = 101;
    private static final int REQUEST_CODE_BIO = 102;

    /**
     * Nothing in this class assigns this except setPresenter, so every use checks it for null.
     */
    private ProfileContract.Presenter mPresenter;

    /**
     * A null context is ignored without error. The entrance is stored so the page_show event can
     * record where the screen was opened from.
     */
    public static void launch(Context ctx, String entrance) {
        if (ctx == null) {
            return;
        }
        final Intent intent = new Intent(ctx, ProfileActivity.class);
        intent.putExtra(FROM, entrance);
        ctx.startActivity(intent);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // setUiStatusBar runs before super.onCreate, and the later steps depend on their order:
        // views are bound before listeners attach, and initData creates the presenter before
        // setUserInfo asks it to fill the rows from the cached user.
        setUiStatusBar();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        initView();
        initListener();
        initData();
        setUserInfo();
        reportPageShow();
    }

    @Override
    public void setPresenter(ProfileContract.Presenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public ProfileContract.Presenter getPresenter() {
        return mPresenter;
    }

    private void initView() {
        TextView title = findViewById(R.id.tv_title);
        if (title != null) {
            title.setText(R.string.profile);
        }
        mBackIm = findViewById(R.id.im_back);

        mPortraitRv = findViewById(R.id.rv_portrait);
        mPortraitIm = findViewById(R.id.im_portrait);
        mNickNameRv = findViewById(R.id.rv_nickname);
        mNickNameTx = findViewById(R.id.tx_nickname);
        mGenderRv = findViewById(R.id.rv_gender);
        mGenderTx = findViewById(R.id.tx_gender);
        mBioRv= findViewById(R.id.rv_bio);
        mBioTx = findViewById(R.id.tx_bio);
        mBindPhoneRv = findViewById(R.id.rv_bind);
        mPluginVerRv = findViewById(R.id.rv_plugin_ver);
        mPluginTv = findViewById(R.id.tx_plugin_ver);
        View statusBar = findViewById(R.id.status_bar_holder);
        moveStatusBarHeight(statusBar);
    }


    private void initListener() {
        mBackIm.setOnClickListener(this);
        mBackIm.setVisibility(View.VISIBLE);
        mPortraitRv.setOnClickListener(this);
        mNickNameRv.setOnClickListener(this);
        mGenderRv.setOnClickListener(this);
        mBioRv.setOnClickListener(this);
        mBindPhoneRv.setOnClickListener(this);


        // The test payment entry always has a click listener but is visible only when
        // RunTime.isDebug is set; otherwise it is GONE and cannot be tapped.
        View pay = findViewById(R.id.txtest);
        pay.setOnClickListener(this);
        if (RunTime.isDebug) {
            pay.setVisibility(View.VISIBLE);
        } else {
            pay.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Nickname and bio open the same editor with the current text prefilled, told apart by the
        // boolean and the request code. Portrait and gender instead put a fragment over this
        // activity.
        switch (v.getId()) {
            case R.id.im_back:
                finish();
                break;
            case R.id.rv_portrait:
                showModifyAvatarFrm();
                AnalyticsClient.Holder.getInstance().track("gc_avatar_update_btn_click");
                break;
            case R.id.rv_nickname:
                EditInfoActivity.launch(this, true, REQUEST_CODE_NICK_NAME, mNickNameTx.getText().toString());
                SettingEvents.reportInfoModifyClick("nickname");
                break;
            case R.id.rv_gender:
                showModifyGenderFrm();
                SettingEvents.reportInfoModifyClick("gender");
                break;
            case R.id.rv_bio:
                EditInfoActivity.launch(this, false, REQUEST_CODE_BIO, mBioTx.getText().toString());
                break;
            case R.id.rv_bind:
                // The bind-phone row starts a forced login through the presenter; the click is
                // reported even when no presenter exists.
                if (mPresenter != null) {
                    mPresenter.login();
                }
                LoginEvents.reportBindPhoneClick("profile");
                break;
            case R.id.txtest:
                Intent intent = new Intent(this, TestPayActivity.class);
                startActivity(intent);
                break;
        }
    }

    /**
     * Attaches the upload listener only when the fragment is first created. mCurShow is set before
     * the fragment is shown, so an immediate Back press removes it.
     */
    private void showModifyAvatarFrm() {
        if (mModifyAvatarFragment == null) {
            mModifyAvatarFragment = new ModifyAvatarFragment();
            mModifyAvatarFragment.setResultListener(mOnPicSelectResultListener);
        }
        mCurShow = FRM_AVATAR_SHOW;
        replaceFragmentNow(mModifyAvatarFragment, R.id.fl_root_frm);
        //上报数据
        AnalyticsClient.Holder.getInstance().track("page_show", "page_name", "update_info_avatar");
    }


    /**
     * Same lazy creation as showModifyAvatarFrm, but with no result listener attached.
     */
    private void showModifyGenderFrm() {
        if (mModifyGenderFragment == null) {
            mModifyGenderFragment = new ModifyGenderFragment();
        }
        mCurShow = FRM_GENDER_SHOW;
        replaceFragmentNow(mModifyGenderFragment, R.id.fl_root_frm);
        //上报数据
        AnalyticsClient.Holder.getInstance().track("page_show", "page_name", "update_info_gender");
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open overlay fragment and consumes the press; the activity itself
        // closes only when no overlay is showing.
        if (checkRemoveFrm()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        // The presenter is destroyed before super so its login listener is unregistered and its
        // loading dialog released while the activity still exists.
        if (mPresenter != null) {
            mPresenter.destroy();
        }
        super.onDestroy();
    }

    /**
     * Returns true after removing whichever overlay mCurShow names; the fragment instance is kept
     * for reuse.
     */
    private boolean checkRemoveFrm() {
        if (mCurShow == FRM_AVATAR_SHOW) {
            removeFragment(mModifyAvatarFragment);
            resetCurShow();
            return true;
        }
        if (mCurShow == FRM_GENDER_SHOW) {
            removeFragment(mModifyGenderFragment);
            resetCurShow();
            return true;
        }
        return false;
    }

    private void resetCurShow() {
        mCurShow = 0;
    }

    /** The avatar fragment's storage permission answer goes to its callback. */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionCallbackManager.Holder.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to the avatar fragment, whatever its request code, once that fragment
        // exists, so it can pick out the codes it issued. Editor results are handled below.
        if(mModifyAvatarFragment!=null){
            mModifyAvatarFragment.onActivityResult(requestCode, resultCode, data);
        }
        // An absent Intent ends here; otherwise the edited text is read from the result_info
        // extra.
        if (data == null) {
            return;
        }
        updateNickNameOrBio(requestCode, data.getStringExtra("result_info"));
    }


    private void updateNickNameOrBio(int requestCode, String result) {
        // Empty text is ignored for both rows, so a row cannot be cleared through this path.
        if(TextUtils.isEmpty(result)){
            return;
        }
        switch (requestCode) {
            case REQUEST_CODE_NICK_NAME:
                // The nickname is sent only when it differs from the trimmed text shown, so
                // returning the same name triggers no update. initLogic runs before logoutHandler
                // is read, the same order the presenter uses.
                if (!TextUtils.isEmpty(result) && !result.equals(mNickNameTx.getText().toString().trim())) {
                        mNickNameTx.setText(result);
                        UserManager.InstanceHolder.getInstance();
                        LoginManager loginManager = LoginManager.Holder.getInstance();
                        loginManager.initLogic();
                        loginManager.logoutHandler.updateUserInfo(result, "", "nickname");
                }
                break;
            case REQUEST_CODE_BIO:
                mBioTx.setText(result);
                // Height is recalculated in a post so getLineCount reflects the new text: 39dp
                // plus 16dp per line, so 3 lines need 39 + 48 = 87dp. The row grows to that height
                // when it exceeds profile_item_height; otherwise it returns to that base height,
                // so shorter text shrinks it again.
                mBioTx.post(() -> {
                    final int itemNeedHeight = ScreenUtil.dp2px(this, 39) +
                            mBioTx.getLineCount() * ScreenUtil.dp2px(this, 16);
                    int height = getResources().getDimensionPixelSize(R.dimen.profile_item_height);
                    if (itemNeedHeight > height) {
                        ViewGroup.LayoutParams layoutParams = mBioRv.getLayoutParams();
                        layoutParams.height = itemNeedHeight;
                        mBioRv.setLayoutParams(layoutParams);
                    } else {
                        ViewGroup.LayoutParams layoutParams = mBioRv.getLayoutParams();
                        layoutParams.height = height;
                        mBioRv.setLayoutParams(layoutParams);
                    }
                });
                break;
            default:
                break;
        }
    }


    @Override
    public void setGender(String gender, boolean isFromUser) {
        // Only "F" and "M" change the label and icon. Any other non-empty value leaves them as
        // they were but is still passed to the presenter when isFromUser is true. The presenter's
        // refreshes pass false, so values read from the user record are not sent back as updates.
        if (TextUtils.isEmpty(gender)) {
            return;
        }
        if (gender.equals("F")) {
            setGenderDrawable(R.string.female, R.drawable.ic_gender_female);
        } else if (gender.equals("M")) {
            setGenderDrawable(R.string.male, R.drawable.ic_gender_male);
        }
        if (mPresenter != null && isFromUser) {
            mPresenter.updateGender(gender);
        }
    }

    /**
     * setBounds is needed because setCompoundDrawables draws with the drawable's own bounds. On
     * API 17 and later the relative variant also places it at the start side for right-to-left
     * layouts.
     */
    private void setGenderDrawable(int resId, int drawabeId) {
        mGenderTx.setText(resId);
        Drawable drawable = ContextCompat.getDrawable(this, drawabeId);
        if (drawable == null) {
            return;
        }
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        mGenderTx.setCompoundDrawables(drawable, null, null, null);
        if (Build.VERSION.SDK_INT >= 17) {
            mGenderTx.setCompoundDrawablesRelative(drawable, null, null, null);
        }
    }

    private void initData() {
        // No reference to the new presenter is kept here; mPresenter is filled only if the
        // presenter reports itself through setPresenter, which is why it is checked again before
        // fetching.
        if (mPresenter == null) {
            new ProfilePresenter(this, this);
        }
        setPluginVer();
        if (mPresenter != null) {
            mPresenter.fetchUserInfo();
        }
    }

    @Override
    public void setName(String name) {
        mNickNameTx.setText(name);
    }

    @Override
    public void setBindPHoneVisible(boolean visible) {
        if (!visible) {
            mBindPhoneRv.setVisibility(View.GONE);
        } else {
            mBindPhoneRv.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void loadAvatar(String path) {
        ImageLoader.loadCircleImage(this, path, mPortraitIm);
    }


    /**
     * 上传图片结果监听
     */
    private ModifyAvatarFragment.ResultListener mOnPicSelectResultListener = (path, requestCode) -> {
        // An empty path is reported as a failed upload and nothing is sent. A requestCode of -1 is
        // labelled camera and any other value gallery, the same labels the presenter uses.
        if (TextUtils.isEmpty(path)) {
            SettingEvents.reportAvatarUploadResult("fail", "err:pic path is empty.",
                    requestCode == -1 ? "camera" : "gallery");
            return;
        }
        if (mPresenter != null) {
            mPresenter.uploadAvatar(path, requestCode);
        }
        // The local file is shown at once as a preview; the next refreshUserInfo replaces it with
        // the stored avatarUrl.
        ImageLoader.loadCircleImage(ProfileActivity.this, path, mPortraitIm);
    };

    /**
     * Asks the presenter to fill the rows from the cached current user; does nothing while no
     * presenter is set.
     */
    public void setUserInfo() {
        if (mPresenter != null) {
            mPresenter.refreshUserInfo();
        }
    }


    /**
     * Skips the event when the screen was not opened with a non-empty entrance extra.
     */
    private void reportPageShow() {
        final Intent intent = getIntent();
        if (intent == null) {
            return;
        }
        final String entrance = intent.getStringExtra(FROM);
        if (TextUtils.isEmpty(entrance)) {
            return;
        }
        AnalyticsClient.Holder.getInstance().track("page_show",
                "from", entrance, "page_name", "profile");
    }


    /**
     * The plugin version row appears only when RunTime.isDebug is set, showing RunTime's appver
     * value.
     */
    private void setPluginVer() {
        if (RunTime.isDebug) {
            mPluginVerRv.setVisibility(View.VISIBLE);
            mPluginTv.setText(RunTime.Get("appver"));
        } else {
            mPluginVerRv.setVisibility(View.GONE);
        }
    }

    @Override
    public void userLogout() {
        finish();
    }

    /**
     * Runs on the main thread so finish is called there; a null event is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveTokenInvalid(TokenInvalidEvent event) {
        Logger.log(TAG, "on receive token invalid event.");
        if (event == null) {
            return;
        }
        finish();
    }

    @Override
    public boolean shouldShowRequestPermissionRationale(@NonNull String permission) {
        return false;
    }
}
