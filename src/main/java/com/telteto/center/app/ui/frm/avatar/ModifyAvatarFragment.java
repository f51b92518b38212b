/*
 * Lets the user replace an avatar from the camera or the gallery. A click stores a request code
 * (-1 or -2), makes sure storage permissions are held, then asks the presenter to open the picker.
 * The picker's callbacks arrive either as setPicResult with a finished path, or as onGetPic with a
 * Uri that is sent to the crop screen. The crop screen's result returns through onActivityResult
 * to the presenter. setPicResult hands the path and code to the ResultListener and closes the
 * screen with a back press.
 */
package com.telteto.center.app.ui.frm.avatar;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.belsanex.analytics.SettingEvents;
import com.belsanex.base.permission.AbstractEasyPermissionCallback;
import com.belsanex.base.permission.PermissionCallbackManager;
import com.belsanex.base.ui.BaseFragment;
import com.belsanex.pancard.crop.CropImage;
import com.belsanex.pancard.crop.CropImageView;

import pub.devrel.easypermissions.EasyPermissions;

public class ModifyAvatarFragment extends BaseFragment implements View.OnClickListener, AvatarContract.AvatarView {
    private RelativeLayout mLvCamera;
    private RelativeLayout mLvGallery;
    private TextView mBtnCancel;
    private AvatarContract.AvatarPresenter mPresenter;
    private AbstractEasyPermissionCallback mPermissionCb;
    /**
     * Read by the permission callback on grant, so it holds the code of the most recent click
     * rather than the one that first created the callback.
     */
    private int mPendingRequestCode;
    /**
     * Captured in onActivityCreated. Permission checks, the picker and hideFrm all use it.
     */
    private Activity mActivity;
    private RelativeLayout mRootRv;
    private ResultListener mResultListener;

    @Override
    public AvatarContract.AvatarPresenter getPresenter() {
        return mPresenter;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mActivity = getActivity();
        if (mPresenter == null) {
            // The new presenter is not stored here; mPresenter is only ever set through
            // setPresenter.
            new AvatarPresenterImpl(mActivity, this);
        } else {
            // An existing presenter is rebound to the current activity and this view instead of
            // being replaced.
            mPresenter.attachView(mActivity, this);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mPresenter != null) {
            // Every result is forwarded, and the presenter decides whether it belongs to the
            // picker or to the crop screen.
            mPresenter.handleActivityResult(requestCode, resultCode, data);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(com.telteto.center.app.R.layout.frm_modify_avatar, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
        setListener();
    }

    private void initView(@NonNull View rootView) {
        mLvCamera = rootView.findViewById(com.telteto.center.app.R.id.lv_camera);
        mLvGallery = rootView.findViewById(com.telteto.center.app.R.id.lv_gallery);
        mBtnCancel = rootView.findViewById(com.telteto.center.app.R.id.btn_cancel);
        mRootRv = rootView.findViewById(com.telteto.center.app.R.id.rv_modify_avatar_root);
    }

    private void setListener() {
        mLvCamera.setOnClickListener(this);
        mLvGallery.setOnClickListener(this);
        mBtnCancel.setOnClickListener(this);
        // Clicks on the root area outside the buttons close the screen, just like cancel.
        mRootRv.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == com.telteto.center.app.R.id.lv_camera) {
            // -1: take a photo with the camera
            checkPermission(-1);
            SettingEvents.reportAvatarUploadClick("camera");
        } else if (v.getId() == com.telteto.center.app.R.id.lv_gallery) {
            // -2: pick a picture from the gallery
            checkPermission(-2);
            SettingEvents.reportAvatarUploadClick("gallery");
        } else if (v.getId() == com.telteto.center.app.R.id.btn_cancel|| v.getId() == com.telteto.center.app.R.id.rv_modify_avatar_root) {
            hideFrm();
        }
    }

    @Override
    public void setPresenter(AvatarContract.AvatarPresenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public void onDestroy() {
        if (mPresenter != null) {
            mPresenter.detachView();
        }
        mPermissionCb = null;
        super.onDestroy();
    }

    public void setResultListener(ResultListener resultListener) {
        mResultListener = resultListener;
    }

    private void checkPermission(int requestCode) {
        final int finalRequestCode = requestCode;
        // Stored before the check because the callback below is created only once and reads this
        // field. For example, camera (-1) and then gallery (-2) while the request is still pending
        // opens the gallery picker when permission is granted.
        mPendingRequestCode = requestCode;
        String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
        if (EasyPermissions.hasPermissions(mActivity, permissions)) {
            toChoicePic(requestCode);
        } else {
            // One callback is kept for the fragment's lifetime and registered again on every
            // request; onDestroy drops it. On denial, every callback in the manager is cleared.
            if (mPermissionCb == null) {
                // 10015: request code of the storage permission request
                mPermissionCb = new AbstractEasyPermissionCallback(10015,
                        () -> toChoicePic(mPendingRequestCode), () -> {
                    PermissionCallbackManager.Holder.getInstance().clear();
                });
            }

            PermissionCallbackManager.Holder.getInstance().register(mPermissionCb);
            EasyPermissions.requestPermissions(mActivity, mActivity.getString(com.telteto.center.app.R.string.permission_storage_rationale), 10015, permissions);
        }
    }

    private void toChoicePic(int requestCode) {
        if (mPresenter != null) {
            mPresenter.openPicker(requestCode, mActivity);
        }
    }

    private void hideFrm() {
        if (mActivity == null) {
            return;
        }
        // Closing is left to the host's back handling; with no activity it does nothing.
        mActivity.onBackPressed();
    }

    @Override
    public void setPicResult(String picPath, int requestCode) {
        if (mResultListener != null) {
            // The listener is optional, and the screen closes either way.
            mResultListener.onResult(picPath, requestCode);
        }
        hideFrm();
    }

    @Override
    public void onGetPic(Uri uri) {
        if (uri == null || mActivity == null) {
            return;
        }

        // Started with the activity rather than the fragment; the presenter picks out its result
        // by request code 203. A null Uri or a missing activity skips cropping, and the screen
        // stays open.
        CropImage.activity(uri)
                .setGuidelines(CropImageView.Guidelines.ON)
                .setZoomLevel(2)
                .enableFixedAspectRatio()
                .setCropShape(CropImageView.CropShape.RECTANGLE)
                .setScaleType(CropImageView.ScaleType.CENTER)
                .setOutputSize(513)
                .enableAutoZoom()
                .start(mActivity);
    }

    /**
     * Receives the final picture path together with the request code of the click that started the
     * pick.
     */
    public interface ResultListener {

        void onResult(String picPath, int requestCode);
    }
}
