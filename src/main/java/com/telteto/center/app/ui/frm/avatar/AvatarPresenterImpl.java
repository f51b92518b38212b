/*
 * Runs the avatar pick-and-crop flow for one view. openPicker builds a single PicturePicker on
 * first use and remembers the request code. The picker reports either a ready path or a Uri back
 * to the view through pickListener. Crop results arriving in handleActivityResult become a file
 * path, which goes to CropResultTask and then on to PicResultTask. Between them, those two tasks
 * read mActivity, mView and requestCode from this presenter.
 */
package com.telteto.center.app.ui.frm.avatar;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.belsanex.base.PicturePicker;
import com.belsanex.base.ui.BasePresenter;
import com.belsanex.base.util.FileUtil;
import com.belsanex.base.util.Logger;
import com.belsanex.pancard.crop.CropImage;
import com.belsanex.pancard.crop.CropImageView;
import com.ixnobex.library.base.util.thread.TaskRunner;

public final class AvatarPresenterImpl extends BasePresenter<AvatarContract.AvatarView> implements AvatarContract.AvatarPresenter {
    private PicturePicker picker;
    /**
     * Package-visible so CropResultTask can read it; detachView sets it to null.
     */
    Activity mActivity;

    /**
     * The last code given to openPicker; PicResultTask reports it together with the final path.
     */
    int requestCode;

    public AvatarPresenterImpl(Activity activity, AvatarContract.AvatarView view) {
        super(view);
        mActivity = activity;
    }

    @Override
    public final void attachView(Activity activity, AvatarContract.AvatarView view) {
        mActivity = activity;
        mView = view;
    }

    @Override
    public final void detachView() {
        mActivity = null;
        super.detachView();
    }

    @Override
    public final void handleActivityResult(int requestCode, int resultCode, Intent data) {
        // The picker sees every result first, whatever its code, and only then is the crop code
        // checked.
        if (picker != null) {
            picker.onActivityResult( requestCode, resultCode, data);
        }

        // 203: result of the crop activity
        if (requestCode == 203) {
            CropImageView.CropResult result = CropImage.getActivityResult(data);
            if (result != null) {
                if (resultCode == Activity.RESULT_OK) {
                    if (mView != null) {
                        if (mActivity == null) {
                            // Restores the activity after detachView cleared it. The cast assumes
                            // the view is a ModifyAvatarFragment, and any other view type would
                            // throw a ClassCastException here.
                            mActivity = ((ModifyAvatarFragment) mView).getActivity();
                        }

                        String cropPath = FileUtil.getPath(mActivity, result.uri);
                        TaskRunner.execute(1, new CropResultTask(this, cropPath));
                    }
                } else if (resultCode == 204) {
                    // 204: the crop activity reported an error
                    Logger.error("ModifyAvatarFragment", "Cropping failed: " + result.error);
                }
            }
        }
    }

    @Override
    public void openPicker(int requestCode,Activity activity) {
        if (picker == null) {
            // Without an activity the picker can't be built, so the call is dropped. Once the
            // picker exists, later calls ignore the activity argument.
            if (activity == null) {
                return;
            }

            picker = new PicturePicker( activity);
            picker.listener = pickListener;
        }
        this.requestCode = requestCode;

        picker.pick(requestCode, true);
    }

    private PicturePicker.Callback pickListener = new PicturePicker.Callback() {
        @Override
        public final void onResult(String str, int requestCode) {
            if (mView != null) {
                mView.setPicResult(str, requestCode);
            }
        }

        @Override
        public final void onPicked(Uri uri) {
            if (mView != null) {
                mView.onGetPic(uri);
            }
        }
    };

}
