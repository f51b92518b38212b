/*
 * Shows a chooser with camera, gallery and cancel entries. A camera or gallery tap first checks
 * both external storage permissions and requests them if needed, then asks the presenter to open
 * the picker. The presenter reports back in two ways. onGetPic starts a rectangular, fixed-aspect
 * crop activity on the picked image. setPicResult hands a finished path to the registered
 * PicResultListener and then closes the fragment with a back press. Activity results are forwarded
 * to the presenter, and onDestroy releases it.
 */
package com.belsanex.pancard.frm.pic;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.belsanex.base.permission.AbstractEasyPermissionCallback;
import com.belsanex.base.permission.PermissionCallbackManager;
import com.belsanex.base.ui.BaseFragment;
import com.belsanex.base.ui.BasePresenter2;
import com.belsanex.pancard.R;
import com.belsanex.pancard.crop.CropImage;
import com.belsanex.pancard.crop.CropImageView;

import pub.devrel.easypermissions.EasyPermissions;

public class PanCardPicFragment extends BaseFragment implements View.OnClickListener, PanCardPicContract.PanCardPicView {

    private LinearLayout mLvCamera;
    private LinearLayout mLvGallery;
    private TextView mBtnCancel;
    private PanCardPicContract.PanCardPicPresenter mPresenter;
    private AbstractEasyPermissionCallback mPermissionCb;
    private Activity mActivity;
    private PicResultListener mResultListener;

    public BasePresenter2 getPresenter() {
        return getPanCardPicPresenter();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mActivity = getActivity();
        // The presenter is built only when none is set yet, and the new instance is not stored
        // here. mPresenter stays null until setPresenter is called with it, and until then taps
        // and activity results are ignored.
        if (mPresenter == null) {
            new PanCardPicPresenterImpl(mActivity, this);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarding is what lets the presenter see picker results. Without it, a pick would never
        // reach onGetPic or setPicResult.
        if (mPresenter != null) {
            mPresenter.handleActivityResult(requestCode, resultCode, data);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(2131493138, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
        setListener();
    }

    private void initView(@NonNull View rootView) {
        mLvCamera = rootView.findViewById(R.id.lv_frm_pan_card_pic_camera);
        mLvGallery = rootView.findViewById(R.id.lv_frm_pan_card_pic_gallery);
        mBtnCancel = rootView.findViewById(R.id.btn_pan_pic_frm_cancel);
    }

    private void setListener() {
        mLvCamera.setOnClickListener(this);
        mLvGallery.setOnClickListener(this);
        mBtnCancel.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // The camera entry passes picker type -1 and the gallery entry passes -2. Both go through
        // the same permission check before the presenter sees the type.
        if (view.getId() == R.id.lv_frm_pan_card_pic_camera) {
            checkPermission(-1);
        } else if (view.getId() == R.id.lv_frm_pan_card_pic_gallery) {
            checkPermission(-2);
        } else if (view.getId() == R.id.btn_pan_pic_frm_cancel) {
            hideFrm();
        }
    }

    @Override
    public void setPresenter(PanCardPicContract.PanCardPicPresenter presenter) {
        mPresenter = presenter;
    }

    public PanCardPicContract.PanCardPicPresenter getPanCardPicPresenter() {
        return mPresenter;
    }

    @Override
    public void onDestroy() {
        if (mPresenter != null) {
            mPresenter.release();
        }
        // Dropping the callback reference here does not unregister it from
        // PermissionCallbackManager. Only the callback's second action removes it there.
        mPermissionCb = null;
        super.onDestroy();
    }

    /**
     * Set picture path result listener
     * @param listener listener
     */
    public void setResultListener(PicResultListener listener) {
        mResultListener = listener;
    }

    /**
     * Both read and write storage permissions must already be held to open the picker at once. If
     * either is missing, a request is made with request code 10015 instead.
     */
    private void checkPermission(final int type) {
        String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
        if (EasyPermissions.hasPermissions(mActivity, perms)) {
            toChoicePic(type);
        } else {
            // a new callback each time, so the granted action opens the picker of this request type
            mPermissionCb = new AbstractEasyPermissionCallback(10015,
                    () -> toChoicePic(type), () -> PermissionCallbackManager.Holder.getInstance().removeCallback());
            // The callback is registered before the request is made, and it holds the type of this
            // tap, so a later grant opens the picker for that entry.
            PermissionCallbackManager.Holder.getInstance().setCallback(mPermissionCb);
            EasyPermissions.requestPermissions(mActivity, mActivity.getString(2131689979), 10015, perms);
        }
    }

    /**
     * With no presenter set, the tap does nothing, even after a permission grant.
     */
    private void toChoicePic(int type) {
        if (mPresenter != null) {
            mPresenter.openPicker(type, mActivity);
        }
    }

    /**
     * Closing relies on the host activity's back handling. Before onActivityCreated, or with no
     * activity, it does nothing.
     */
    private void hideFrm() {
        if (mActivity == null) {
            return;
        }
        mActivity.onBackPressed();
    }

    @Override
    public void setPicResult(String path) {
        // The listener is called before the fragment is closed. A missing listener still closes
        // the fragment, and the path is dropped.
        if (mResultListener != null) {
            mResultListener.onResult(path);
        }
        hideFrm();
    }

    @Override
    public void onGetPic(Uri uri) {
        // A null uri or a missing activity skips the crop, and nothing else is reported. The crop
        // is started from the host activity with guidelines on, zoom level 3, a fixed aspect
        // ratio, output size 341 and auto zoom.
        if (uri != null && mActivity != null) {
            CropImage.activity(uri)
                    .setGuidelines(CropImageView.Guidelines.ON)
                    .setZoomLevel(3)
                    .enableFixedAspectRatio()
                    .setCropShape(CropImageView.CropShape.RECTANGLE)
                    .setScaleType(CropImageView.ScaleType.CENTER)
                    .setOutputSize(341)
                    .enableAutoZoom()
                    .start(mActivity);
        }
    }

    /**
     * Gets the path passed to setPicResult, either the picker's result string or the compressed
     * crop output.
     */
    public interface PicResultListener {
        /**
         * On picture path result
         * @param picPath path
         */
        void onResult(String picPath);
    }
}
