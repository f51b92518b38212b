/*
 * Hosts the upload form in a FrameLayout built in code and stacks other fragments over it.
 * onCreate reads mid, uid, token and the debug flag from the intent. It then reuses the form
 * fragment restored under TAG_UPLOAD, or adds a new one. The show methods push the select, picture
 * and result fragments, and each of their listeners writes its result back into the form through
 * mUploadFrm. Back is handled in this order: mBackFinish, then the form (only when it is on top),
 * then the default pop.
 */
package com.belsanex.pancard;

import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.belsanex.base.permission.PermissionCallbackManager;
import com.belsanex.base.ui.BaseActivity;
import com.belsanex.pancard.frm.pic.PanCardPicFragment;
import com.belsanex.pancard.frm.result.PanCardResultFragment;
import com.belsanex.pancard.frm.select.PanCardSelectFragment;
import com.belsanex.pancard.frm.upload.PanCardUploadFragment;

/**
 * The PAN-card upload screen: the form (PanCardUploadFragment) with, on top of it when asked,
 * the state list or birth-date picker, the picture chooser and the result page. Back closes the
 * page on top; on the form it is the form's to take (while uploading); after a successful upload
 * it closes the screen. Activity results (camera, gallery, crop) go to the picture chooser and
 * permission results to PermissionCallbackManager.
 */
public class PanCardUploadActivity extends BaseActivity {

    public static final String EXTRA_MID = "mid";
    public static final String EXTRA_UID = "uid";
    public static final String EXTRA_TOKEN = "token";
    public static final String EXTRA_DEBUG = "isDebug";

    private static final String TAG_PIC = "pan_card_pic";
    private static final String TAG_UPLOAD = "pan_card_upload";

    private PanCardUploadFragment mUploadFrm;
    private boolean mDebug;
    private String mMid;
    private String mUid;
    private String mToken;
    private boolean mBackFinish;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        // Fragment transactions need an id to target. Because the id stays the same across
        // recreation, restored fragments reattach to this container.
        container.setId(R.id.pan_card_container);
        setContentView(container);
        Intent intent = getIntent();
        mMid = intent.getStringExtra(EXTRA_MID);
        mUid = intent.getStringExtra(EXTRA_UID);
        mToken = intent.getStringExtra(EXTRA_TOKEN);
        mDebug = intent.getBooleanExtra(EXTRA_DEBUG, false);
        // After recreation the FragmentManager has already restored the form under its tag, so
        // adding another one would stack two forms.
        Fragment restored = getSupportFragmentManager().findFragmentByTag(TAG_UPLOAD);
        if (restored instanceof PanCardUploadFragment) {
            mUploadFrm = (PanCardUploadFragment) restored;
        } else {
            mUploadFrm = PanCardUploadFragment.getFrm(mMid, mDebug, mToken, mUid);
            // commitNow attaches the form at once, so a later findFragmentByTag for TAG_UPLOAD
            // finds it.
            getSupportFragmentManager().beginTransaction().add(R.id.pan_card_container, mUploadFrm, TAG_UPLOAD).commitNow();
        }
    }

    public void showStateChoiceFrm() {
        showSelect(1);
    }

    public void showBirthChoiceFrm() {
        showSelect(2);
    }

    /**
     * Type 1 is the state list and 2 is the birth-date picker. The listener routes on the type it
     * gets back: 1 goes to setLocationState, and any other value goes to setBirthText.
     */
    private void showSelect(int type) {
        PanCardSelectFragment frm = PanCardSelectFragment.getFrm(mDebug, mMid, mUid, mToken);
        frm.setType(type);
        // The form's current state is passed so the list can highlight it.
        frm.setSelectState(mUploadFrm.getLocationState());
        frm.setResultListener((frmType, result) -> {
            if (frmType == 1) {
                mUploadFrm.setLocationState(result);
            } else {
                mUploadFrm.setBirthText(result);
            }
        });
        push(frm, null);
    }

    public void showPicChoiceFrm() {
        PanCardPicFragment frm = new PanCardPicFragment();
        frm.setResultListener(path -> mUploadFrm.setPicPath(path));
        // Only the picture chooser gets a tag, because onActivityResult looks it up by TAG_PIC.
        push(frm, TAG_PIC);
    }

    public void showResultFrm(int result, int errCode) {
        PanCardResultFragment frm = PanCardResultFragment.getFrm(result);
        frm.setErrCode(errCode);
        push(frm, null);
    }

    /** From now on back closes the screen. */
    public void setOnBackFinish() {
        mBackFinish = true;
    }

    public void retryUpload() {
        mUploadFrm.retryUpload();
    }

    /**
     * Adds over the form instead of replacing it, so the form keeps what was entered. Each push is
     * one back-stack entry, so back removes only the top page. commitAllowingStateLoss lets this
     * run after state is saved, but the page is then lost if the activity is recreated.
     */
    private void push(Fragment frm, String tag) {
        getSupportFragmentManager().beginTransaction()
                .add(R.id.pan_card_container, frm, tag)
                .addToBackStack(null)
                .commitAllowingStateLoss();
    }

    @Override
    public void onBackPressed() {
        if (mBackFinish) {
            finish();
            return;
        }
        // The form is asked only when the back stack is empty, that is, when it is on top. If it
        // returns true the press is consumed. Otherwise super pops the top page or closes the
        // screen.
        if (getSupportFragmentManager().getBackStackEntryCount() == 0 && mUploadFrm.onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results arrive here because the picture chooser starts camera, gallery and crop through
        // this activity. If the chooser is not attached, the result is dropped.
        Fragment pic = getSupportFragmentManager().findFragmentByTag(TAG_PIC);
        if (pic != null) {
            pic.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Default handling runs first, then the result goes to the shared permission callback
        // manager.
        PermissionCallbackManager.Holder.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
